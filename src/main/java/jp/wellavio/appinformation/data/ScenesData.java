package jp.wellavio.appinformation.data;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.appinformation.InformationBase;

/**
 * The pages to show: the information items, their page data, and the scenes JSON handed to the
 * page (null when there is no page to show).
 */
public class ScenesData {
    private String json;
    private List<InformationBase> listInformation = new ArrayList<>();
    private List<PageData> listPageData = new ArrayList<>();

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public List<InformationBase> getListInformation() {
        return listInformation;
    }

    public void setListInformation(List<InformationBase> listInformation) {
        this.listInformation = listInformation;
    }

    public List<PageData> getListPageData() {
        return listPageData;
    }

    public void setListPageData(List<PageData> listPageData) {
        this.listPageData = listPageData;
    }
}
