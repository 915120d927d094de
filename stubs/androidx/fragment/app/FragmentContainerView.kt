// Stand-in for AndroidX Fragment's FragmentContainerView (an AAR): a layout's container that adds
// the fragment its android:name names; the fragment reads the container's attributes in onInflate.
package androidx.fragment.app

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Reads only android:name; AndroidX's also accepts the class attribute and an android:tag.
 */
class FragmentContainerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    init {
        attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name")?.let { name ->
            val fragment = Class.forName(name).getDeclaredConstructor().newInstance() as Fragment
            fragment.onInflate(context, attrs, null)
            (context as FragmentActivity).addFromLayout(fragment, this)
        }
    }
}
