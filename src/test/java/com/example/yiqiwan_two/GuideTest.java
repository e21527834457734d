/*
 * Covers the guide picker on the publish screen: tapping the title shows a list whose first row is
 * an add row, and that row opens CreateGongLuoActivity for a result. The test walks the creation
 * screen's checks (empty fields, a blank preface, a label toggled on and off), then saves a valid
 * guide with two labels and checks that the title and the server's record agree. A second guide is
 * created through the shared helper. The cached guide list is then cleared, so a fresh publish
 * screen must fetch the list from the server, and picking a row must move the selection mark.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.yiqiwan_two.activity.CreateGongLuoActivity;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing a guide from the title's list, or creating one from its first row. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends PublishBase {

	/**
	 * In these tests, row 0 of this container is the add row and the later rows are guides.
	 */
	static LinearLayout rows(SendActivity send) {
		return (LinearLayout) send.findViewById(R.id.LinearLayout_create_gongluo);
	}

	@Test
	public void createAGuideThenChooseOneFromTheServersList() throws Exception {
		register("guide@example.com");
		SendActivity send = openSend();
		send.findViewById(R.id.TextView_title).performClick();
		assertEquals(View.VISIBLE, send.findViewById(R.id.RelativeLayout_create_gongluo).getVisibility());
		assertEquals(1, rows(send).getChildCount());
		assertEquals(View.VISIBLE, rows(send).getChildAt(0).findViewById(R.id.TextView_add_icon).getVisibility());

		rows(send).getChildAt(0).performClick();
		Intent open = shadowOf(send).getNextStartedActivityForResult().intent;
		Activity create = Robolectric.buildActivity(CreateGongLuoActivity.class, open).setup().get();
		EditText name = (EditText) create.findViewById(R.id.EditText_gongluo_name);
		EditText preface = (EditText) create.findViewById(R.id.EditText_gongluo_content);
		View finish = create.findViewById(R.id.TextView_finish);
		finish.performClick();
		assertEquals("攻略名称和攻略序言不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("甲");
		// A preface of spaces only must be refused with the same toast as an empty one.
		preface.setText("   ");
		finish.performClick();
		assertEquals("攻略名称和攻略序言不能为空", ShadowToast.getTextOfLatestToast());
		preface.setText("三天两夜");
		create.findViewById(R.id.TextView_label_icon_2).performClick();
		// The second tap on label 2 turns it off again and leaves no label selected, which is why
		// the next finish is refused and the screen stays open.
		create.findViewById(R.id.TextView_label_icon_2).performClick();
		finish.performClick();
		assertEquals("请选择攻略标签", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		create.findViewById(R.id.TextView_label_icon_2).performClick();
		// With labels 2 and 5 both selected, the server stores them as "2,5", as the getguide
		// check below shows.
		create.findViewById(R.id.TextView_label_icon_5).performClick();
		finish.performClick();
		waitFor(create::isFinishing);
		assertEquals("ok", shadowOf(create).getResultIntent().getStringExtra("OK"));
		// The result is passed back by hand, because Robolectric does not deliver a finished
		// activity's result to its caller.
		shadowOf(send).receiveResult(open, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertEquals("甲", text(send, R.id.TextView_title));
		assertEquals("2,5", api("getguide?id=1").getJSONObject("data").getString("type"));

		createGuide(send, "乙");
		assertEquals("乙", text(send, R.id.TextView_title));

		// On a phone with no cached list the rows come from /getguidelistbyuid and are cached.
		Sp.putString("crategongluo", "");
		SendActivity again = openSend(main);
		// Three rows are expected: the add row plus the two guides created above.
		waitFor(() -> rows(again).getChildCount() == 3);
		assertTrue(Sp.getString("crategongluo").contains("甲"));
		again.findViewById(R.id.TextView_title).performClick();
		// Row 2 holds 甲, so the newer 乙 is in row 1, and the list runs from newest to oldest below
		// the add row.
		View jia = rows(again).getChildAt(2);
		assertEquals("甲", text(jia, R.id.TextView_gongluo_name));
		jia.performClick();
		assertEquals("甲", text(again, R.id.TextView_title));
		assertEquals(View.VISIBLE, rows(again).getChildAt(2).findViewById(R.id.TextView_select_icon).getVisibility());
		assertEquals(View.GONE, rows(again).getChildAt(1).findViewById(R.id.TextView_select_icon).getVisibility());
	}
}
