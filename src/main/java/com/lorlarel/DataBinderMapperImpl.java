/*
 * Lets the data-binding framework turn this module's single bound layout into its binding class,
 * and translates property ids and layout tags. A layout id is first mapped through
 * INTERNAL_LAYOUT_ID_LOOKUP to a small local constant, and then the view's tag picks the binding
 * class. The two nested lookup classes hold the reverse tables for tags and property ids.
 * collectDependencies supplies the mappers of other modules, which answer for layouts this one
 * returns null on.
 */
package com.lorlarel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorlarel.databinding.QuserstateWidgetListviewRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray returns 0 for a missing key, which
   * getDataBinder reads as a layout belonging elsewhere.
   */
  private static final int LAYOUT_QUSERSTATEWIDGETLISTVIEWROW = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quserstate_widget_listview_row, LAYOUT_QUSERSTATEWIDGETLISTVIEWROW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The root view's tag names the layout variant; a known layout whose view has no tag cannot
      // be matched, so it fails at once.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_QUSERSTATEWIDGETLISTVIEWROW: {
          // Only this exact tag string is accepted. Any other tag on this layout throws rather
          // than returning null, so a renamed or added layout variant needs its own check here.
          if ("layout/quserstate_widget_listview_row_0".equals(tag)) {
            return new QuserstateWidgetListviewRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quserstate_widget_listview_row is invalid. Received: " + tag);
        }
      }
    }
    // Null here means the layout id is not in this module, which leaves it to the dependency
    // mappers.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This check runs before views[0] is read, so a null or empty array returns null instead of
    // throwing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so even a known layout id with a tagged first view ends in null
      // from this overload.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag and an unknown tag both give 0, the same value the layout lookup gives for an
    // unknown id.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 58 give null, because SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A capacity of 11 matches the eleven mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(11);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dornevan.DataBinderMapperImpl());
    result.add(new com.dornevan.analytics.DataBinderMapperImpl());
    result.add(new com.dornevan.components.taskmanagement.DataBinderMapperImpl());
    result.add(new com.dornevan.eventsqueuer.DataBinderMapperImpl());
    result.add(new com.dornevan.firebase.messaging.DataBinderMapperImpl());
    result.add(new com.dornevan.playservices.DataBinderMapperImpl());
    result.add(new com.dornevan.security.DataBinderMapperImpl());
    result.add(new com.dornevan.userstate.DataBinderMapperImpl());
    result.add(new com.ralrivik.DataBinderMapperImpl());
    result.add(new com.bravaren.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * This table must mirror BR exactly: each key is a BR constant's value and each string is its
     * name, giving 59 entries for ids 0 to 58.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(59);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "AViewModel");
      sKeys.put(2, "analytics");
      sKeys.put(3, "audioAvailable");
      sKeys.put(4, "canEdit");
      sKeys.put(5, "clickhandler");
      sKeys.put(6, "company");
      sKeys.put(7, "dateFormat");
      sKeys.put(8, "dateFormatter");
      sKeys.put(9, "digitalObject");
      sKeys.put(10, "fleetBar");
      sKeys.put(11, "handler");
      sKeys.put(12, "hasChilds");
      sKeys.put(13, "hasLogin");
      sKeys.put(14, "hasRecordVoice");
      sKeys.put(15, "isEditMode");
      sKeys.put(16, "isListEmpty");
      sKeys.put(17, "isLocked");
      sKeys.put(18, "isVoiceEnabled");
      sKeys.put(19, "item");
      sKeys.put(20, "itemListener");
      sKeys.put(21, "itemSelectionListener");
      sKeys.put(22, "listener");
      sKeys.put(23, "longClickhandler");
      sKeys.put(24, "longHandler");
      sKeys.put(25, "marker");
      sKeys.put(26, "message");
      sKeys.put(27, "messageDate");
      sKeys.put(28, "messageDirectionResId");
      sKeys.put(29, "messageSubject");
      sKeys.put(30, "messageSubjectSpanned");
      sKeys.put(31, "onClick");
      sKeys.put(32, "onDeleteActionRequest");
      sKeys.put(33, "onItemClick");
      sKeys.put(34, "onItemListener");
      sKeys.put(35, "operationColor");
      sKeys.put(36, "operationTextColor");
      sKeys.put(37, "operationType");
      sKeys.put(38, "partItem");
      sKeys.put(39, "partMapping");
      sKeys.put(40, "partType");
      sKeys.put(41, "priorityDrawable");
      sKeys.put(42, "rootItem");
      sKeys.put(43, "selected");
      sKeys.put(44, "showAll");
      sKeys.put(45, "showMap");
      sKeys.put(46, "showStateNetwork");
      sKeys.put(47, "showStateNetworkInternet");
      sKeys.put(48, "showStateNetworkInternetServer");
      sKeys.put(49, "showStateNetworkServer");
      sKeys.put(50, "showStateNotEvenNetwork");
      sKeys.put(51, "showTypeMobile");
      sKeys.put(52, "showTypeNone");
      sKeys.put(53, "showTypeWifi");
      sKeys.put(54, "task");
      sKeys.put(55, "text");
      sKeys.put(56, "title");
      sKeys.put(57, "value");
      sKeys.put(58, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      // The key is the same tag string that getDataBinder checks, so changing one needs changing
      // the other.
      sKeys.put("layout/quserstate_widget_listview_row_0", com.lorlarel.R.layout.quserstate_widget_listview_row);
    }
  }
}
