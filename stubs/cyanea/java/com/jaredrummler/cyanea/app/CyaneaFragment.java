// Local replacement of the Cyanea theme library (not the library itself): written for this
// project from the members its code calls.
package com.jaredrummler.cyanea.app;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.cyanea.Cyanea;

/**
 * A Fragment whose subclasses may use {@link Cyanea#getInstance()} once attached: Cyanea is
 * initialised when the fragment is attached.
 */
public class CyaneaFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        Cyanea.init(context);
        super.onAttach(context);
    }

    /** The activity this fragment is attached to, or null while it is not attached. */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
