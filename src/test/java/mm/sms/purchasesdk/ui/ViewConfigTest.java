/*
 * Checks how ViewConfig turns layout strings into view values; sizes are multiplied by the static
 * DisplayInfo.density, which tests set and restoreDensity puts back after each test, so no test
 * sees another's density.
 */
package mm.sms.purchasesdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewConfigTest {

	private final float density = DisplayInfo.density;

	@After
	public void restoreDensity() {
		DisplayInfo.density = density;
	}

	@Test
	public void fromMapReadsAView() {
		DisplayInfo.density = 1.5f;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("width", "fill_parent");
		map.put("height", "40");
		map.put("margingTop", "10");
		map.put("gravity", "center");
		map.put("text", "OK");
		map.put("textcolor", "#FFFF0000");
		map.put("bitmap", " ");
		ViewConfig config = new ViewConfig();
		config.fromMap(map);
		assertEquals(-1, config.getWidth());
		// At density 1.5, "40" gives 60 and the "margingTop" key's "10" gives 15, while
		// fill_parent stays -1; a blank bitmap name gives null.
		assertEquals(60, config.getHeight());
		assertEquals(15, config.getMarginTop());
		assertArrayEquals(new int[] { Gravity.CENTER }, config.getGravity());
		assertEquals("OK", config.getText());
		assertEquals(Color.RED, config.getTextColor());
		assertNull(config.getBitmap());
	}

	@Test
	public void sizes() {
		ViewConfig config = new ViewConfig();
		DisplayInfo.density = 2f;
		assertEquals(-1, config.parseWidth("fill_parent"));
		assertEquals(-2, config.parseHeight(" wrap_content "));
		// At density 2, "12" gives 24; " wrap_content " is trimmed to -2 and null gives 0, yet
		// getHeight is expected to stay -2.
		assertEquals(24, config.parseWidth("12"));
		assertEquals(0, config.parseHeight(null));
		assertEquals(-2, config.getHeight());
	}

	@Test
	public void gravity() {
		ViewConfig config = new ViewConfig();
		// Each |-separated token fills one slot; the unknown "middle" gives -1, and null gives
		// just CENTER.
		assertArrayEquals(new int[] { Gravity.TOP, RelativeLayout.ALIGN_PARENT_RIGHT, -1 },
				config.parseGravity("top|align_parent_right|middle"));
		assertArrayEquals(new int[] { Gravity.CENTER }, config.parseGravity(null));
	}

	@Test
	public void colourAndFlags() {
		ViewConfig config = new ViewConfig();
		// "#AARRGGBB" keeps its alpha and "" gives black; only lowercase "true" is a true flag,
		// and an unknown orientation gives HORIZONTAL.
		assertEquals(0x8000FF00, config.parseColor("#8000FF00"));
		assertEquals(Color.BLACK, config.parseColor(""));
		assertFalse(config.parseFlag("TRUE"));
		assertFalse(config.parseFlag(null));
		assertTrue(config.parseFlag("true"));
		assertEquals(LinearLayout.HORIZONTAL, config.parseOrientation("across"));
	}
}
