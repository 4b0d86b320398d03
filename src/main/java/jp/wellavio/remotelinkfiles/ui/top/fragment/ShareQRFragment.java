/*
 * Shows a QR code for one login account, holding its pin code and device name, and in one case its
 * user and password too. The account comes serialized in the arguments. onCreateView builds the
 * text payload; an Observable on a new thread turns it through QRcodeCRev4 and ZXing into a
 * bitmap; the main thread then swaps the progress bar for the image or for an error message.
 * startCooperation opens a confirmation dialog, and a positive answer in onDialogClicked builds a
 * share URL and hands it to another app with a view intent.
 */
package jp.wellavio.remotelinkfiles.ui.top.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.wellavio.QRRev4C.QRcodeCRev4;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.databinding.FragmentShareQrBinding;
import jp.wellavio.remotelinkfiles.ui.top.cooperation.ShareUrlEncDec;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class ShareQRFragment extends BaseFragment implements DialogListener {
  /**
   * Argument key for the serialized account given to newInstance.
   */
  private static final String KEY_LOGIN_ITEM_DATA = "LOGIN_ITEM_DATA";
  /**
   * Request code that onDialogClicked matches to the cooperation dialog's answer.
   */
  private static final int DLG_COOP_REQ_CODE = 3245;

  private static final String DLG_COOP_TAG = "coopration";
  /**
   * QRコード生成＆表示用画面
   */
  private FragmentShareQrBinding binding;

  /**
   * ログインデータ
   */
  private LoginItemData loginData;

  /**
   * コンテクスト
   */
  private Context context;

  /**
   * Fragmentを生成する
   *
   * @param loginItem ログインデータ
   * @return ShareQRFragment
   */
  public static ShareQRFragment newInstance(LoginItemData loginItem) {

    ShareQRFragment fragment = new ShareQRFragment();
    Bundle args = new Bundle();
    args.putSerializable(KEY_LOGIN_ITEM_DATA, loginItem);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Timber.d("onCreate");
    // getActivity() must be non-null here; the application context is used for reading the
    // password.
    this.context = getActivity().getApplicationContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    binding = FragmentShareQrBinding.inflate(inflater, container, false);
    super.onCreateView(inflater, container, savedInstanceState);

    binding.msg.setText(getString(R.string.msg_share_qr, getString(R.string.app_name)));

    // Without arguments or account data, no QR code is built and the views stay as laid out.
    if (null != getArguments()) {
      loginData = (LoginItemData) getArguments().getSerializable(KEY_LOGIN_ITEM_DATA);
      if (null != loginData) {
        String qrString;
        // A user of exactly "remote" with an empty stored password selects the payload with
        // RL3USER and RL3PASS lines; every other account gets only the pin code and device name.
        if (loginData.getUser().contentEquals("remote") && loginData.getPassword(context).contentEquals("")) {
          qrString = getQRDataWithUserAndPass(loginData);
        } else {
          qrString = getQRData(loginData);
        }

        Observable<Bitmap> qrCodeObservable =
            makeQRObservable(qrString);
        // Encoding runs on a new thread and the result is applied on the main thread: success
        // shows the image and hides the progress bar and message; an error hides the image and
        // shows qrMessage instead.
        qrCodeObservable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(bitmap -> {
              binding.progressBarQR.setVisibility(View.GONE);
              binding.imageQR.setVisibility(View.VISIBLE);
              binding.imageQR.setImageBitmap(bitmap);
              binding.qrMessage.setVisibility(View.GONE);
            }, throwable -> {
              binding.progressBarQR.setVisibility(View.GONE);
              binding.imageQR.setVisibility(View.GONE);
              binding.qrMessage.setVisibility(View.VISIBLE);
            });
      }
    }

    return binding.getRoot();
  }

  /**
   * A "[RL3]" header and CRLF-separated lines; e.g. pin P, user remote, an empty password and name
   * N give [RL3], PINCODE=P, RL3USER=remote, RL3PASS= and DEVNAME=N, with no line break at the
   * end.
   */
  private String getQRDataWithUserAndPass(LoginItemData loginData) {
    StringBuilder sb = new StringBuilder();
    sb.append("[RL3]")
        .append("\r\n")
        .append("PINCODE=")
        .append(loginData.getPincode())
        .append("\r\n")
        .append("RL3USER=")
        .append(loginData.getUser())
        .append("\r\n")
        .append("RL3PASS=")
        .append(loginData.getPassword(getContext()))
        .append("\r\n")
        .append("DEVNAME=")
        .append(loginData.getName());
    return sb.toString();
  }

  /**
   * Same layout without credentials: the header, then PINCODE and DEVNAME only.
   */
  private String getQRData(LoginItemData loginData) {
    StringBuilder sb = new StringBuilder();
    sb.append("[RL3]")
        .append("\r\n")
        .append("PINCODE=")
        .append(loginData.getPincode())
        .append("\r\n")
        .append("DEVNAME=")
        .append(loginData.getName());
    return sb.toString();
  }

  private Observable<Bitmap> makeQRObservable(String str) {
    // Emits one bitmap and never completes; any exception from the encoders becomes onError unless
    // the subscriber is already disposed.
    return Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
      try {
        QRcodeCRev4 qrCodeC = new QRcodeCRev4();
        // QRcodeCRev4.getQRData reworks the payload first, and its result is what ZXing encodes.
        Bitmap bitmap = qrEncode(qrCodeC.getQRData(str));
        emitter.onNext(bitmap);
      } catch (Exception e) {
        if (!emitter.isDisposed()) {
          emitter.onError(e);
        }
      }
    });
  }

  private Bitmap qrEncode(String qrData) throws Exception {
    // Requested size is 300 by 300; the bitmap takes the matrix's actual width and height, with
    // one pixel per cell.
    final int BLK_L = 300;
    final int BLK_M = 300;
    // QRデータのエンコード処理
    BitMatrix bitMatrix = new QRCodeWriter().encode(qrData,
        BarcodeFormat.QR_CODE, BLK_L, BLK_M);
    // QRデータのイメージ化
    final int width = bitMatrix.getWidth();
    final int height = bitMatrix.getHeight();
    // Row-major index: cell (x, y) goes to x + y * width, e.g. (5, 2) in a 300-wide matrix is
    // index 605. Set cells get the black colour resource and the rest the white one.
    final int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        pixels[(x + (y * width))] = bitMatrix.get(x, y) ? Utils.getColor(getContext(),
            R.color.black) : Utils.getColor(getContext(), R.color.white);
      }
    }
    // ARGB_8888 matches the packed int colours written by setPixels.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // On open, this fragment fades in when entering and slides out left when another one covers
    // it; on close, it slides in from the left when it comes back and fades out when it leaves.
    // Other transitions use the default.
    if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
      if (enter) {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
      } else {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
      }
    } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
      if (enter) {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
      } else {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
      }
    }
    return super.onCreateAnimation(transit, enter, nextAnim);
  }


  /**
   * The account read from the arguments, or null until onCreateView has found one.
   */
  public LoginItemData getLoginItemData() {
    return loginData;
  }





  public void startCooperation(LoginItemData itemData) {
    DialogFragment.Builder builder = new DialogFragment.Builder(this);

    // The message names the account held in loginData; showWithAllowStateLoss lets the dialog open
    // even after state has been saved.
    String msg = String.format(getString(R.string.msg_cooperation), loginData.getName());
    builder.requestCode(DLG_COOP_REQ_CODE)
        .tag(DLG_COOP_TAG)
        .title(R.string.action_cooperation)
        .message(msg)
        .negative(R.string.cancel_btn)
        .positive(R.string.btn_ok)
        .showWithAllowStateLoss();
  }


  /**
   * ダイアログボタンのクリック
   *
   * @param requestCode リクエストコード
   * @param resultCode  結果コード
   * @param which       クリックしたView
   * @param params      渡したパラメータ
   */
  @Override
  public void onDialogClicked(int requestCode, int resultCode, View which, Bundle params) {
    switch (requestCode) {
      case DLG_COOP_REQ_CODE:
        // A positive answer builds a share URL from the name, password, user, an empty field and
        // the pin code, then asks another app to open it by its URI scheme; if no activity handles
        // that, a store search for the app opens instead. Any failure is only logged.
        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
          try {
            String passWord2 = loginData.getPassword(context);
            String shareUrl = ShareUrlEncDec.makeshareUrl(loginData.getName(), passWord2,
                loginData.getUser(), "", loginData.getPincode());
            Intent cdReco = new Intent(Intent.ACTION_VIEW,
                Uri.parse("cdripper://new?dev="+shareUrl));
            try {
              startActivity(cdReco);
            } catch (ActivityNotFoundException e) {
              Intent market = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("market://search?q=pname:jp.wellavio.cdreco"));
              startActivity(market);
            }
          } catch (Exception e) {
            Timber.e(e);
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onDialogCanceled(int requestCode, Bundle params) {

  }

}
