package tc.tangcha.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import com.umeng.a.a_2;
import uk.co.senab.photoview.PhotoViewAttacher;
import tc.tangcha.book.R;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.resource.ComponentRegistry;
import tc.tangcha.library.core.resource.ImageRequest;
import tc.tangcha.library.core.type.RequestType;
import tc.tangcha.library.core.image.ImageScale;
import tc.tangcha.library.core.image.ImageSize;
import tc.tangcha.library.android.bitmap.BitmapLoader;
import tc.tangcha.library.android.click.MessageHelper;

@SuppressWarnings("deprecation")
public class ImageActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener {
	PhotoViewAttacher attacher;
	boolean expanded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ReaderForm_Light);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		final Intent intent = getIntent();
		Uri uri = intent.getData();
		final String caption = intent.getStringExtra("caption");

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int size = width > height ? width : height;
		size *= 1.5;

		Bitmap bitmap = null;
		if ("imagefile".equals(uri.getScheme())) {
			try {
				String[] strings = uri.getPath().split("\u0000");
				ImageRequest request = new ImageRequest(RequestType.FILE,
						CacheFile.fromPath(strings[0]), Integer.parseInt(strings[1]),
						Integer.parseInt(strings[2]));
				BitmapLoader loader = (BitmapLoader) ComponentRegistry.getInstance()
						.resolve(request);
				bitmap = loader.decode(new ImageSize(size, size),
						ImageScale.IntegerCoefficientOriginal,
						false);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Cannot open image", e);
			}
		}

		if (bitmap == null) {
			finish();
		}

		setContentView(R.layout.image_content);
		final ImageView imageView = (ImageView) findViewById(R.id.img_photo);
		imageView.setImageBitmap(bitmap);
		attacher = new PhotoViewAttacher(imageView);
		attacher.setOnViewTapListener(new ImageTapListener(this));

		TextView captionView = (TextView) findViewById(R.id.img_caption_text);
		captionView.setText(caption);

		View view = getWindow().getDecorView();
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (attacher != null) {
			attacher.cleanup();
		}
		MessageHelper.onActivityDestroyed(this);
	}

	@Override
	public void onGlobalLayout() {
		View view = getWindow().getDecorView();
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		final View captionPanel = findViewById(R.id.img_caption_panel);
		final View captionExpand = findViewById(R.id.img_caption_expand);
		final TextView captionView = (TextView) findViewById(R.id.img_caption_text);
		final int lineCount = captionView.getLayout().getLineCount();
		if (lineCount <= 2) {
			captionExpand.setVisibility(View.GONE);
			return;
		}

		final Animation animationDown = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		final Animation animationUp = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animationDown.setFillAfter(true);
		animationDown.setDuration(300);
		animationDown.setInterpolator(new AccelerateDecelerateInterpolator());
		animationUp.setFillAfter(true);
		animationUp.setDuration(300);

		final float linesHeight = captionView.getTop()
				+ captionView.getLineHeight() * 2;
		final float moveHeight = Math.max(0, captionPanel.getHeight() - linesHeight);
		Animation.AnimationListener collapseListener = new ImageAnimationStartListener(
				this, captionExpand, animationUp);
		final Animation collapseAnimation = new TranslateAnimation(0, 0, 0,
				moveHeight);
		collapseAnimation.setFillAfter(true);
		collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		collapseAnimation.setDuration(400);
		collapseAnimation.setAnimationListener(collapseListener);

		Animation.AnimationListener expandListener = new ImageAnimationStartListener(
				this, captionExpand, animationDown);
		final Animation expandAnimation = new TranslateAnimation(0, 0,
				moveHeight, 0);
		expandAnimation.setFillAfter(true);
		expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		expandAnimation.setDuration(400);
		expandAnimation.setAnimationListener(expandListener);

		captionPanel.setOnClickListener(new ImageToggleClickListener(this,
				captionPanel, collapseAnimation, expandAnimation));

		expanded = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		a_2.b(this);
		MessageHelper.setActivity(this);
	}
}
