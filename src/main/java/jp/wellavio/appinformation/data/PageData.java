/*
 * Plain holder for one page's caption, its online, offline and policy URLs, its button and exit
 * captions, and a share flag.
 */
package jp.wellavio.appinformation.data;

public class PageData {
	public String caption;
	public String url;
    public String policy_url;
    public String offline_url;

	public String btnCaption;
	public String exitCaption;
	/** URLに自分のコネクション情報を付加する */
	public Boolean devShare;

	/**
	 * Argument order differs from field order: offline_url comes fifth and policy_url last.
	 */
	public PageData(String caption, String btnCaption, String exitCaption, String url, String offline_url, Boolean devShare, String policy_url) {
		this.caption = caption;
		this.btnCaption = btnCaption;
		this.exitCaption = exitCaption;
		this.url = url;
		this.offline_url = offline_url;
		this.devShare = devShare;
		this.policy_url = policy_url;
	}
}
