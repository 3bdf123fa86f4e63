/*
 * Turns a layout resource id and its root view into the generated binding for that layout. The
 * mapper uses two lookups: one from resource id to a local code, and one from a root tag string
 * back to a resource id. getDataBinder builds a binding only when the view's tag exactly matches
 * the string expected for that layout. It returns null for a layout it does not know, so the
 * caller can try another mapper.
 */
package com.dornevan;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevan.databinding.PreferenceSearchlist2BindingImpl;
import com.dornevan.databinding.PreferenceSearchlistRow2BindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's two search list layouts to their bindings; any other layout is left to the
 * other mappers. The variable names shared by all modules are resolved by the app's own mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not in this mapper.
   */
  private static final int LAYOUT_PREFERENCESEARCHLIST2 = 1;

  private static final int LAYOUT_PREFERENCESEARCHLISTROW2 = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_searchlist_2, LAYOUT_PREFERENCESEARCHLIST2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_searchlist_row_2, LAYOUT_PREFERENCESEARCHLISTROW2);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0 here, which skips straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is an error, not a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_PREFERENCESEARCHLIST2: {
          // A known layout with any other tag throws IllegalArgumentException instead of returning
          // null.
          if ("layout/preference_searchlist_2_0".equals(tag)) {
            return new PreferenceSearchlist2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for preference_searchlist_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_PREFERENCESEARCHLISTROW2: {
          if ("layout/preference_searchlist_row_2_0".equals(tag)) {
            return new PreferenceSearchlistRow2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for preference_searchlist_row_2 is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Every call returns null, whatever views are passed.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Neither layout has a merge root, so a view array never belongs to this module.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The nested class's map is built only when this method first touches it. An unknown tag gives
    // 0, the same value as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for every id.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The caller is given one further mapper, from the data binding library's base adapters, to
    // consult as well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/preference_searchlist_2_0", R.layout.preference_searchlist_2);
      sKeys.put("layout/preference_searchlist_row_2_0", R.layout.preference_searchlist_row_2);
    }
  }
}
