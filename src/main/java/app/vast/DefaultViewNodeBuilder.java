/*
 * Turns views into JSON rectangles of their on-screen position and size, and walks a ViewGroup's
 * children, handing each one to the visitor. With prioritizeOnTop, children are grouped by z value
 * and visited from lowest to highest z, keeping child order within equal z; otherwise they are
 * visited in plain child order. The visitor is cast to ViewabilityTracker, whose visitView calls
 * traverseChildren again for each recorded child, so the two recurse through the hierarchy.
 */
package app.vast;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public final class DefaultViewNodeBuilder implements ViewNodeBuilder {
    @Override
    public JSONObject buildNode(View view) {
        // A null view yields an all-zero rectangle instead of failing.
        if (view == null) {
            return JsonUtils.rect(0, 0, 0, 0);
        } else {
            int w = view.getWidth();
            int h = view.getHeight();
            // locationBuffer is reused on every call instead of allocating a new array; x and y
            // are read from it right after.
            view.getLocationOnScreen(locationBuffer);
            return JsonUtils.rect(locationBuffer[0], locationBuffer[1], w, h);
        }
    }

    @Override
    public void traverseChildren(View root, JSONObject parentNode, ChildVisitor visitor, boolean prioritizeOnTop, boolean inAd) {
        // A plain View has no children, so nothing is visited below it.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup;
        viewGroup = (ViewGroup) root;
        int i;
        if (prioritizeOnTop) {
            // Group children by z and visit them from lowest to highest z
            HashMap<Float, ArrayList<View>> zOrder = new HashMap();
            for (i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // Children are keyed by getZ(); for example, children c0, c1 and c2 with z values
                // 0, 4 and 0 give 0.0 to [c0, c2] and 4.0 to [c1], and are visited as c0, c2, c1.
                ArrayList<View> findZ = zOrder.get(child.getZ());
                if (findZ == null) {
                    findZ = new ArrayList<>();
                    zOrder.put(child.getZ(), findZ);
                }
                findZ.add(child);
            }
            ArrayList<Float> zList = new ArrayList<Float>(zOrder.keySet());
            Collections.sort(zList);
            for (Float z : zList) {
                for (View child : zOrder.get(z)) {
                    ((ViewabilityTracker) visitor).visitView(child, this, parentNode, inAd);
                }
            }
        } else {
            // Children in layout order
            for (i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                ((ViewabilityTracker) visitor).visitView(child, this, parentNode, inAd);
            }
        }
    }

    /**
     * Two-element screen location buffer holding x then y.
     */
    public final int[] locationBuffer;

    {
        this.locationBuffer = new int[2];
    }
}
