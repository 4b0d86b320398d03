package jp.wellavio.remotelinkfiles;

/**
 * Data-binding variable ids, as the data-binding compiler numbers them (sorted by name, _all
 * first). The checked-in *BindingImpl classes use these numbers.
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int onClickListener = 2;

  public static final int viewModel = 3;
}
