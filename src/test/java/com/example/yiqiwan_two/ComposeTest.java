/*
 * Drives the compose screen through PublishBase's helpers. The steps are a label tap with no
 * photo, two album photos and a camera shot, the four-photo cap, switching between tiles, and
 * deleting one. Each photo keeps its own text fields, label and time, which come back when its
 * tile is selected. The assertions therefore check what reappears after each switch.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Compose: photos from the album or the camera, up to four, each with its own fields. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest extends PublishBase {

	/**
	 * The bitmap shown on tile i, read from the background of its image view; the cast requires
	 * that background to be a BitmapDrawable.
	 */
	static Bitmap shown(SendActivity send, int i) {
		return ((BitmapDrawable) tile(send, i, R.id.ImageView_send_image).getBackground()).getBitmap();
	}

	/**
	 * The drawable resource a view's background was inflated from, as Robolectric records it. It
	 * tells a selected label image from its plain one.
	 */
	static int bg(SendActivity send, int id) {
		return shadowOf(send.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void composeFourPhotosEachWithItsOwnFields() throws Exception {
		register("compose@example.com");
		SendActivity send = openSend();
		View input = send.findViewById(R.id.RelativeLayout_input_and_location);

		// With no photo a label opens the picker.
		send.findViewById(R.id.TextView_label_icon_1).performClick();
		assertTrue(send.mPop.isShowing());
		assertEquals(View.GONE, input.getVisibility());
		send.cancelPopWindow();

		File a = photo("a.jpg", 800, 600, Color.RED);
		addFromAlbum(send, a);
		// An 800 by 600 picture is shown as a 600 by 600 square: the side follows the shorter
		// edge.
		assertEquals(600, shown(send, 0).getWidth());
		assertEquals(600, shown(send, 0).getHeight());
		send.findViewById(R.id.TextView_label_icon_3).performClick();
		assertEquals(View.VISIBLE, input.getVisibility());
		assertEquals("迷人的风景打动了你?", ((EditText) send.findViewById(R.id.EditText_send_content)).getHint());
		assertEquals("输入景点名称", ((EditText) send.findViewById(R.id.EditText_send_jingdian_name)).getHint());
		type(send, R.id.EditText_send_content, "断桥残雪");
		type(send, R.id.EditText_send_jingdian_price, "25");

		// The camera's shot (no result Intent) is turned a quarter, as the code does on that path.
		addFromCamera(send, 600, 400, Color.BLUE);
		// The 600 by 400 shot comes back 400 wide and 600 tall, its width and height swapped by
		// the quarter turn.
		assertEquals(400, shown(send, 1).getWidth());
		assertEquals(600, shown(send, 1).getHeight());
		// A fresh photo starts with no label, so the fields are hidden and the content text is
		// empty again.
		assertEquals(View.GONE, input.getVisibility());
		assertEquals("", text(send, R.id.EditText_send_content));
		send.findViewById(R.id.TextView_label_icon_4).performClick();
		// The chosen label shows its selected image, tag42 instead of tag4.
		assertEquals(R.drawable.tag42, bg(send, R.id.TextView_label_icon_4));
		type(send, R.id.EditText_send_content, "片儿川");

		addFromAlbum(send, photo("c.jpg", 300, 500, Color.GREEN));
		addFromAlbum(send, photo("d.jpg", 300, 300, Color.YELLOW));
		// Four photos plus the "+" tile make five children. At the cap the "+" tile is made
		// invisible, not removed, and tapping it opens nothing.
		assertEquals(5, tiles(send).getChildCount());
		assertEquals(View.INVISIBLE, tiles(send).getChildAt(4).getVisibility());
		tapPlus(send);
		assertFalse("no fifth photo", send.mPop.isShowing());

		// Tapping the first tile selects it and brings back its own fields and label.
		tile(send, 0, R.id.ImageView_send_image).performClick();
		assertEquals(View.VISIBLE, tile(send, 0, R.id.RelativeLayout_arrow).getVisibility());
		assertEquals(View.GONE, tile(send, 1, R.id.RelativeLayout_arrow).getVisibility());
		assertEquals("断桥残雪", text(send, R.id.EditText_send_content));
		assertEquals("25", text(send, R.id.EditText_send_jingdian_price));
		// Tile 0 chose label 3 and tile 1 chose label 4. After switching back to tile 0, label 3
		// shows as selected and label 4 shows its plain image.
		assertEquals(R.drawable.tag32, bg(send, R.id.TextView_label_icon_3));
		assertEquals(R.drawable.tag4, bg(send, R.id.TextView_label_icon_4));
		// With no date picked, an album photo's time is its file's last-modified time, formatted
		// by Tools.dateLongToString.
		assertEquals(Tools.dateLongToString(a.lastModified()), text(send, R.id.TextView_time_name));
		tile(send, 1, R.id.ImageView_send_image).performClick();
		assertEquals("片儿川", text(send, R.id.EditText_send_content));

		// The delete mark removes its photo, and "+" can be used again.
		tile(send, 1, R.id.ImageView_send_delete).performClick();
		assertEquals(4, tiles(send).getChildCount());
		// After tile 1 is removed, the first photo is unchanged (600 high) and the third photo,
		// 300 wide, has moved up to index 1.
		assertEquals(600, shown(send, 0).getHeight());
		assertEquals(300, shown(send, 1).getWidth());
		tapPlus(send);
		assertTrue(send.mPop.isShowing());
	}
}
