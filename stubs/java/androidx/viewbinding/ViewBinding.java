// Stand-in for the unserved androidx viewbinding library (androidx.databinding:viewbinding):
// the interface that generated view binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
