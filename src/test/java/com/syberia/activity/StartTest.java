package com.syberia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.syberia.AppTest;
import com.syberia.data.DBHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	@Test
	public void withoutUserLoadShowsVersionAndOpensGuide() {
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		assertEquals("1.0", ((TextView) load.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(Guide.class, nextStarted(load));
		assertTrue(load.isFinishing());
	}

	@Test
	public void loginStoresMemberAndOpensLoad() {
		Login login = login("1001", "13800000001");
		assertEquals(context().getString(R.string.success_login), ShadowToast.getTextOfLatestToast());
		assertEquals(Load.class, nextStarted(login));
		assertEquals("1001", new DBHandler(login).getUserById(1L).getCompanyId());
	}
}
