/*
 * Resolves Android data-binding requests for this package's layouts: given a layout resource id
 * and an inflated root view, it chooses the binding implementation class to construct. It also
 * maps tag strings back to layout ids and binding-variable ids back to names. A static
 * SparseIntArray turns each R.layout id into a private small number that drives the switch in
 * getDataBinder, and the root view's tag then chooses between the portrait and landscape classes
 * of three layouts. Two nested holder classes keep the reverse lookups, and collectDependencies
 * hands the runtime the mappers of other packages so that their layouts resolve the same way.
 */
package com.dornevan.components.taskmanagement;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.databinding.ActivityTaskLocationDigitalObjectsDetailsBindingImpl;
import com.dornevan.components.taskmanagement.databinding.DialogChooseLocationBindingImpl;
import com.dornevan.components.taskmanagement.databinding.DialogRadarBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskDigitalObjectsBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditHeaderBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditHeaderBindingLandImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditLocalsBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditNotesBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditNotesBindingLandImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditOperationBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditOperationBindingLandImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskViewCommentsBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskViewDigitalObjectsBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskViewEmptyBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskViewHeaderBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskViewLocalsBindingImpl;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskViewOperationBindingImpl;
import com.dornevan.components.taskmanagement.databinding.ItemAttachmentTitleBindingImpl;
import com.dornevan.components.taskmanagement.databinding.ItemAutoCompleteCommentUserBindingImpl;
import com.dornevan.components.taskmanagement.databinding.ItemChooseLocationsBindingImpl;
import com.dornevan.components.taskmanagement.databinding.ItemDigitalObjectItemBindingImpl;
import com.dornevan.components.taskmanagement.databinding.ItemTaskDocumentItemBindingImpl;
import com.dornevan.components.taskmanagement.databinding.TaskDetailWhereRow2BindingImpl;
import com.dornevan.components.taskmanagement.databinding.TaskDetailWhereRowBindingImpl;
import com.dornevan.components.taskmanagement.databinding.TaskDetailWhoRowBindingImpl;
import com.dornevan.components.taskmanagement.databinding.TaskDigitalObjectDetailBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All lookup tables are static and no instance state is kept, so every instance answers every call
 * the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private ids 1 to 23, one per layout. They start at 1 because SparseIntArray.get returns 0 for
   * an absent key, and getDataBinder treats 0 as a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYTASKLOCATIONDIGITALOBJECTSDETAILS = 1;

  private static final int LAYOUT_DIALOGCHOOSELOCATION = 2;

  private static final int LAYOUT_DIALOGRADAR = 3;

  private static final int LAYOUT_FRAGMENTTASKDIGITALOBJECTS = 4;

  private static final int LAYOUT_FRAGMENTTASKEDITHEADER = 5;

  private static final int LAYOUT_FRAGMENTTASKEDITLOCALS = 6;

  private static final int LAYOUT_FRAGMENTTASKEDITNOTES = 7;

  private static final int LAYOUT_FRAGMENTTASKEDITOPERATION = 8;

  private static final int LAYOUT_FRAGMENTTASKVIEWCOMMENTS = 9;

  private static final int LAYOUT_FRAGMENTTASKVIEWDIGITALOBJECTS = 10;

  private static final int LAYOUT_FRAGMENTTASKVIEWEMPTY = 11;

  private static final int LAYOUT_FRAGMENTTASKVIEWHEADER = 12;

  private static final int LAYOUT_FRAGMENTTASKVIEWLOCALS = 13;

  private static final int LAYOUT_FRAGMENTTASKVIEWOPERATION = 14;

  private static final int LAYOUT_ITEMATTACHMENTTITLE = 15;

  private static final int LAYOUT_ITEMAUTOCOMPLETECOMMENTUSER = 16;

  private static final int LAYOUT_ITEMCHOOSELOCATIONS = 17;

  private static final int LAYOUT_ITEMDIGITALOBJECTITEM = 18;

  private static final int LAYOUT_ITEMTASKDOCUMENTITEM = 19;

  private static final int LAYOUT_TASKDETAILWHEREROW = 20;

  private static final int LAYOUT_TASKDETAILWHEREROW2 = 21;

  private static final int LAYOUT_TASKDETAILWHOROW = 22;

  private static final int LAYOUT_TASKDIGITALOBJECTDETAIL = 23;

  /**
   * The initial capacity of 23 matches the number of layouts put below. The array still grows if
   * more entries are added; the figure only avoids resizing.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Filled once when the class loads. A layout with a landscape variant still appears only once
    // here, because both variants share one R.layout id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_task_location_digital_objects_details, LAYOUT_ACTIVITYTASKLOCATIONDIGITALOBJECTSDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_choose_location, LAYOUT_DIALOGCHOOSELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_radar, LAYOUT_DIALOGRADAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_digital_objects, LAYOUT_FRAGMENTTASKDIGITALOBJECTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_edit_header, LAYOUT_FRAGMENTTASKEDITHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_edit_locals, LAYOUT_FRAGMENTTASKEDITLOCALS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_edit_notes, LAYOUT_FRAGMENTTASKEDITNOTES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_edit_operation, LAYOUT_FRAGMENTTASKEDITOPERATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_view_comments, LAYOUT_FRAGMENTTASKVIEWCOMMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_view_digital_objects, LAYOUT_FRAGMENTTASKVIEWDIGITALOBJECTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_view_empty, LAYOUT_FRAGMENTTASKVIEWEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_view_header, LAYOUT_FRAGMENTTASKVIEWHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_view_locals, LAYOUT_FRAGMENTTASKVIEWLOCALS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_view_operation, LAYOUT_FRAGMENTTASKVIEWOPERATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_attachment_title, LAYOUT_ITEMATTACHMENTTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_auto_complete_comment_user, LAYOUT_ITEMAUTOCOMPLETECOMMENTUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_choose_locations, LAYOUT_ITEMCHOOSELOCATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_digital_object_item, LAYOUT_ITEMDIGITALOBJECTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_task_document_item, LAYOUT_ITEMTASKDOCUMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.task_detail_where_row, LAYOUT_TASKDETAILWHEREROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.task_detail_where_row_2, LAYOUT_TASKDETAILWHEREROW2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.task_detail_who_row, LAYOUT_TASKDETAILWHOROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.task_digital_object_detail, LAYOUT_TASKDIGITALOBJECTDETAIL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id from another package yields 0 here, so the method skips the switch and returns
    // null, leaving the request for some other mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag records the resource folder and the layout name. Without a tag the
      // variant cannot be chosen, so an untagged root fails with an exception instead of returning
      // null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag of its own layout. For example, R.layout.dialog_radar
      // must carry "layout/dialog_radar_0". Any other tag, such as one from a different layout
      // inflated under the wrong id, throws an IllegalArgumentException that names the tag
      // received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYTASKLOCATIONDIGITALOBJECTSDETAILS: {
          if("layout/activity_task_location_digital_objects_details_0".equals(tag)) {
            return new ActivityTaskLocationDigitalObjectsDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_task_location_digital_objects_details is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHOOSELOCATION: {
          if("layout/dialog_choose_location_0".equals(tag)) {
            return new DialogChooseLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_choose_location is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRADAR: {
          if("layout/dialog_radar_0".equals(tag)) {
            return new DialogRadarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_radar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKDIGITALOBJECTS: {
          if("layout/fragment_task_digital_objects_0".equals(tag)) {
            return new FragmentTaskDigitalObjectsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_digital_objects is invalid. Received: " + tag);
        }
        // This is one of three layouts with two accepted tags. A further resource folder for this
        // layout would need another tag check here and another key in InnerLayoutIdLookup;
        // otherwise its views would be rejected by the throw below.
        case  LAYOUT_FRAGMENTTASKEDITHEADER: {
          if("layout/fragment_task_edit_header_0".equals(tag)) {
            return new FragmentTaskEditHeaderBindingImpl(component, view);
          }
          // When the landscape resource was inflated, the tag carries the layout-land prefix, as
          // in "layout-land/fragment_task_edit_header_0". In that case the Land implementation is
          // built instead of the default one, so a single layout id yields two different classes.
          if("layout-land/fragment_task_edit_header_0".equals(tag)) {
            return new FragmentTaskEditHeaderBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_edit_header is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKEDITLOCALS: {
          if("layout/fragment_task_edit_locals_0".equals(tag)) {
            return new FragmentTaskEditLocalsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_edit_locals is invalid. Received: " + tag);
        }
        // Same portrait/landscape split as the edit header case: the folder prefix in the tag
        // picks the implementation class.
        case  LAYOUT_FRAGMENTTASKEDITNOTES: {
          if("layout/fragment_task_edit_notes_0".equals(tag)) {
            return new FragmentTaskEditNotesBindingImpl(component, view);
          }
          if("layout-land/fragment_task_edit_notes_0".equals(tag)) {
            return new FragmentTaskEditNotesBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_edit_notes is invalid. Received: " + tag);
        }
        // Third layout with the two-tag split. The order of the checks does not matter, because
        // the two tag strings can never both match.
        case  LAYOUT_FRAGMENTTASKEDITOPERATION: {
          if("layout/fragment_task_edit_operation_0".equals(tag)) {
            return new FragmentTaskEditOperationBindingImpl(component, view);
          }
          if("layout-land/fragment_task_edit_operation_0".equals(tag)) {
            return new FragmentTaskEditOperationBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_edit_operation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKVIEWCOMMENTS: {
          if("layout/fragment_task_view_comments_0".equals(tag)) {
            return new FragmentTaskViewCommentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_view_comments is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKVIEWDIGITALOBJECTS: {
          if("layout/fragment_task_view_digital_objects_0".equals(tag)) {
            return new FragmentTaskViewDigitalObjectsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_view_digital_objects is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKVIEWEMPTY: {
          if("layout/fragment_task_view_empty_0".equals(tag)) {
            return new FragmentTaskViewEmptyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_view_empty is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKVIEWHEADER: {
          if("layout/fragment_task_view_header_0".equals(tag)) {
            return new FragmentTaskViewHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_view_header is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKVIEWLOCALS: {
          if("layout/fragment_task_view_locals_0".equals(tag)) {
            return new FragmentTaskViewLocalsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_view_locals is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKVIEWOPERATION: {
          if("layout/fragment_task_view_operation_0".equals(tag)) {
            return new FragmentTaskViewOperationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_view_operation is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMATTACHMENTTITLE: {
          if("layout/item_attachment_title_0".equals(tag)) {
            return new ItemAttachmentTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_attachment_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAUTOCOMPLETECOMMENTUSER: {
          if("layout/item_auto_complete_comment_user_0".equals(tag)) {
            return new ItemAutoCompleteCommentUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_auto_complete_comment_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHOOSELOCATIONS: {
          if("layout/item_choose_locations_0".equals(tag)) {
            return new ItemChooseLocationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_choose_locations is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDIGITALOBJECTITEM: {
          if("layout/item_digital_object_item_0".equals(tag)) {
            return new ItemDigitalObjectItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_digital_object_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTASKDOCUMENTITEM: {
          if("layout/item_task_document_item_0".equals(tag)) {
            return new ItemTaskDocumentItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_task_document_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TASKDETAILWHEREROW: {
          if("layout/task_detail_where_row_0".equals(tag)) {
            return new TaskDetailWhereRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for task_detail_where_row is invalid. Received: " + tag);
        }
        // The _0 suffix is appended to every layout name, so task_detail_where_row_2 becomes
        // "layout/task_detail_where_row_2_0". The switch never parses a tag; it only compares
        // whole strings.
        case  LAYOUT_TASKDETAILWHEREROW2: {
          if("layout/task_detail_where_row_2_0".equals(tag)) {
            return new TaskDetailWhereRow2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for task_detail_where_row_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_TASKDETAILWHOROW: {
          if("layout/task_detail_who_row_0".equals(tag)) {
            return new TaskDetailWhoRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for task_detail_who_row is invalid. Received: " + tag);
        }
        case  LAYOUT_TASKDIGITALOBJECTDETAIL: {
          if("layout/task_digital_object_detail_0".equals(tag)) {
            return new TaskDigitalObjectDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for task_digital_object_detail is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is missing from INTERNAL_LAYOUT_ID_LOOKUP. A known id always
    // returns a binding or throws, because the switch covers all 23 private ids.
    return null;
  }

  /**
   * Multi-root variant of the lookup, as used for layouts whose root is a merge tag. It contains
   * no switch, so after its checks it always returns null for every layout id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so no index exception arises
    // from an empty input.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. A known layout whose first view has no tag still
      // throws, just like the single-view method, but a tagged first view still produces no
      // binding.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag naming: maps a root-view tag string to its R.layout id. It returns 0 for a
   * null or unknown tag, which is the same not-found value the SparseIntArray uses above.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Both "layout/fragment_task_edit_notes_0" and "layout-land/fragment_task_edit_notes_0" return
    // R.layout.fragment_task_edit_notes, so the orientation is lost in this direction.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key makes HashMap.get return null. The null check turns that into 0 instead of
    // letting the unboxing throw a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Finds the name for a binding-variable id in InnerBrLookup. Ids outside 0 to 38 give null,
   * because SparseArray.get returns null for an absent key. The first call triggers the holder's
   * class initialization, so the table is built only when first needed.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the base-adapters mapper from androidx plus the mappers of eight other packages, so
   * that layouts and variables defined there are resolved by their own mappers rather than here.
   * Each call builds new instances in a new list.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 9 equals the number of mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(9);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dornevan.DataBinderMapperImpl());
    result.add(new com.dornevan.analytics.DataBinderMapperImpl());
    result.add(new com.dornevan.eventsqueuer.DataBinderMapperImpl());
    result.add(new com.dornevan.firebase.messaging.DataBinderMapperImpl());
    result.add(new com.dornevan.playservices.DataBinderMapperImpl());
    result.add(new com.dornevan.security.DataBinderMapperImpl());
    result.add(new com.dornevan.userstate.DataBinderMapperImpl());
    result.add(new com.bravaren.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: by the JVM's lazy class initialization, its table is created when
   * convertBrIdToString first reads sKeys, not when DataBinderMapperImpl loads.
   */
  private static class InnerBrLookup {
    /**
     * 39 entries, for ids 0 to 38, each mapping a binding-variable id to its name. Id 0 is _all.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(39);

    static {
      // The order of the puts does not matter. SparseArray keeps its keys sorted, so putting 1
      // before 0 still stores 0 first.
      sKeys.put(1, "AViewModel");
      sKeys.put(0, "_all");
      sKeys.put(2, "analytics");
      sKeys.put(3, "canEdit");
      sKeys.put(4, "company");
      sKeys.put(5, "digitalObject");
      sKeys.put(6, "fleetBar");
      sKeys.put(7, "handler");
      sKeys.put(8, "hasChilds");
      sKeys.put(9, "isEditMode");
      sKeys.put(10, "isListEmpty");
      sKeys.put(11, "isLocked");
      sKeys.put(12, "item");
      sKeys.put(13, "itemListener");
      sKeys.put(14, "itemSelectionListener");
      sKeys.put(15, "listener");
      sKeys.put(16, "longHandler");
      sKeys.put(17, "marker");
      sKeys.put(18, "onClick");
      sKeys.put(19, "onDeleteActionRequest");
      sKeys.put(20, "onItemClick");
      sKeys.put(21, "onItemListener");
      sKeys.put(22, "partItem");
      sKeys.put(23, "partMapping");
      sKeys.put(24, "partType");
      sKeys.put(25, "rootItem");
      sKeys.put(26, "selected");
      sKeys.put(27, "showAll");
      sKeys.put(28, "showMap");
      sKeys.put(29, "showStateNetwork");
      sKeys.put(30, "showStateNetworkInternet");
      sKeys.put(31, "showStateNetworkInternetServer");
      sKeys.put(32, "showStateNetworkServer");
      sKeys.put(33, "showStateNotEvenNetwork");
      sKeys.put(34, "showTypeMobile");
      sKeys.put(35, "showTypeNone");
      sKeys.put(36, "showTypeWifi");
      sKeys.put(37, "task");
      sKeys.put(38, "viewModel");
    }
  }

  /**
   * Holder for the tag-to-layout map. It is initialized on the first getLayoutId call that has a
   * non-null tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 26 entries: one per layout plus the three landscape tags for the edit header, notes and
     * operation layouts. The landscape tags point at the same R.layout ids as their portrait
     * forms.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(26);

    static {
      sKeys.put("layout/activity_task_location_digital_objects_details_0", R.layout.activity_task_location_digital_objects_details);
      sKeys.put("layout/dialog_choose_location_0", R.layout.dialog_choose_location);
      sKeys.put("layout/dialog_radar_0", R.layout.dialog_radar);
      sKeys.put("layout/fragment_task_digital_objects_0", R.layout.fragment_task_digital_objects);
      sKeys.put("layout/fragment_task_edit_header_0", R.layout.fragment_task_edit_header);
      // A second key for the same layout id. Without it, getLayoutId would return 0 for a view
      // inflated from the landscape resource.
      sKeys.put("layout-land/fragment_task_edit_header_0", R.layout.fragment_task_edit_header);
      sKeys.put("layout/fragment_task_edit_locals_0", R.layout.fragment_task_edit_locals);
      sKeys.put("layout/fragment_task_edit_notes_0", R.layout.fragment_task_edit_notes);
      sKeys.put("layout-land/fragment_task_edit_notes_0", R.layout.fragment_task_edit_notes);
      sKeys.put("layout/fragment_task_edit_operation_0", R.layout.fragment_task_edit_operation);
      sKeys.put("layout-land/fragment_task_edit_operation_0", R.layout.fragment_task_edit_operation);
      sKeys.put("layout/fragment_task_view_comments_0", R.layout.fragment_task_view_comments);
      sKeys.put("layout/fragment_task_view_digital_objects_0", R.layout.fragment_task_view_digital_objects);
      sKeys.put("layout/fragment_task_view_empty_0", R.layout.fragment_task_view_empty);
      sKeys.put("layout/fragment_task_view_header_0", R.layout.fragment_task_view_header);
      sKeys.put("layout/fragment_task_view_locals_0", R.layout.fragment_task_view_locals);
      sKeys.put("layout/fragment_task_view_operation_0", R.layout.fragment_task_view_operation);
      sKeys.put("layout/item_attachment_title_0", R.layout.item_attachment_title);
      sKeys.put("layout/item_auto_complete_comment_user_0", R.layout.item_auto_complete_comment_user);
      sKeys.put("layout/item_choose_locations_0", R.layout.item_choose_locations);
      sKeys.put("layout/item_digital_object_item_0", R.layout.item_digital_object_item);
      sKeys.put("layout/item_task_document_item_0", R.layout.item_task_document_item);
      sKeys.put("layout/task_detail_where_row_0", R.layout.task_detail_where_row);
      sKeys.put("layout/task_detail_where_row_2_0", R.layout.task_detail_where_row_2);
      sKeys.put("layout/task_detail_who_row_0", R.layout.task_detail_who_row);
      sKeys.put("layout/task_digital_object_detail_0", R.layout.task_digital_object_detail);
    }
  }
}
