/*
 * Runs the set-up an app would do, initSDK then startChat, and follows the intent that startChat
 * fires into a built ChatActivity. print walks the content view and lists, with their text, the
 * visible views that have an app resource id. The voice button's dialog text is printed next.
 * Last, the decor view is laid out at a fixed 480 by 800, drawn into a bitmap (real pixels come
 * from the NATIVE graphics mode) and saved as a PNG.
 */
package cn.xiaoneng.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's example: an app sets the library up and opens a chat; this prints what the chat
 * screen shows and writes target/screenshots/chat.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenExample {

	@Test
	public void openChat() throws Exception {
		// The app's part.
		Application app = RuntimeEnvironment.getApplication();
		Ntalker.getInstance().initSDK(app, "kf_9979", "appkey", 0, 0);
		Ntalker.getInstance().startChat(app, "kf_9979_1", "在线客服", null, null, new ChatParamsBody());

		// What the screen shows.
		Intent started = shadowOf(app).getNextStartedActivity();
		// setup runs create, start and resume, so the screen is fully built before it is read.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
		View root = chat.getWindow().getDecorView();
		System.out.println("Started: " + started.getComponent().getClassName());
		print(chat.findViewById(android.R.id.content), "");

		// The licence is the vendor's server's to grant; the stand-in refuses it.
		chat.findViewById(R.id.btn_voice).performClick();
		// The dialog is taken from ShadowDialog as the latest one shown, and its message is read
		// from tv_contents.
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_contents);
		System.out.println("Voice button -> dialog: " + tip.getText());

		int w = 480, h = 800;
		// EXACTLY specs force the decor view to 480 by 800 whatever the emulated display is, so
		// the image always has that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/chat.png");
		// mkdirs creates target/screenshots when it is missing; without it, opening the output
		// stream would fail.
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("Wrote " + out.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// The top byte of an app resource id is 0x7f. Framework ids such as android.R.id.content
		// have 0x01, and a view with no id (-1) gives 0xff. So only the app's named views are
		// printed, while their unnamed parents are still walked.
		if ((view.getId() >>> 24) == 0x7f) {
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
					+ " (" + view.getClass().getSimpleName() + ")" + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
