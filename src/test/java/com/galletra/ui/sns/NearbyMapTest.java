/*
 * Bob sets a head image, publishes two located products and posts plain text. The nearby tab's
 * right menu opens map mode. The map must hold one marker per located product and none for the
 * text post. A marker's info window must show its product and open the product's detail when
 * clicked. mapView finds the map in the activity's view tree.
 */
package com.galletra.ui.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.MapActivity;
import com.galletra.ui.product.ProductDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest {
	@Test
	public void nearbyMapShowsAMarkerPerItemAndItsInfoWindowOpensTheDetail() {
		String bob = Program.login("2000002", "Bob");
		Program.post("/user/update_info", bob, "head", "http://media-cdn.example/bob.jpg");
		Program.post("/product/publish", bob, "content", "near lamp", "price", "30", "stock", "1", "category", "[1,101]", "geo", "{\"lat\":31.5,\"lng\":121.5,\"district\":\"A\"}");
		Program.post("/product/publish", bob, "content", "far desk", "price", "80", "stock", "1", "category", "[1,101]", "geo", "{\"lat\":39.9,\"lng\":116.4,\"district\":\"B\"}");
		Program.post("/sns_feed/publish_text", bob, "content", "just words");
		MainActivity main = Program.start();
		Program.find(main.findViewById(R.id.container1), "附近").performClick();
		main.findViewById(R.id.top_menu_right).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) Program.find(menu, "地图模式").getParent()).performClick();
		MapActivity map = Program.next(main, MapActivity.class);

		MapView mapView = mapView(map.getWindow().getDecorView());
		List<Marker> markers = mapView.getMap().getMapMarkers();
		Program.waitFor(() -> markers.size() == 2);
		// Markers come in publish order: 31.5 for the near lamp, then 39.9 for the far desk.
		assertEquals(Arrays.asList(31.5, 39.9), Arrays.asList(markers.get(0).getPosition().latitude, markers.get(1).getPosition().latitude));
		assertTrue(Program.texts(mapView).contains("near lamp"));

		// Opening the second marker's info window puts the far desk text into the map view.
		markers.get(1).showInfoWindow();
		assertTrue(Program.texts(mapView).contains("far desk"));
		// The map view's first child is clicked, and it opens the far desk's detail.
		mapView.getChildAt(0).performClick();
		ProductDetailActivity detail = Program.next(map, ProductDetailActivity.class);
		Program.waitFor(() -> Program.texts(detail).contains("far desk"));
	}

	/**
	 * Depth-first search that returns v itself if it is a MapView, otherwise the first MapView
	 * among its children, or null. Views that are not groups have no children to search.
	 */
	private static MapView mapView(View v) {
		if (v instanceof MapView) {
			return (MapView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			MapView found = mapView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
