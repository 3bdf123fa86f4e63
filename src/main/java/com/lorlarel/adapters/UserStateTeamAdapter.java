/*
 * Drives a RecyclerView of user states, shown either as one flat list or grouped under collapsible
 * resource-group headers. The constructor indexes users by id and builds each group's sorted
 * member list, adding a group with id -1 for users in no group. updatePositionTypeList turns the
 * grouping type and the expanded group ids into one BindViewHolderProcessor per visible position.
 * Binding a position hides both wrappers and lets that processor call onBindResourceGroup or
 * onBindUserState with its id. Changing the grouping type or toggling a group rebuilds the rows
 * through an asynchronous task; toggling also saves the expanded ids to preferences.
 */
package com.lorlarel.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.dornevan.adapters.holders.BaseLifecycleViewHolder;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.QObjects;
import com.lorlarel.R;
import com.lorlarel.base.preferences.ChoosableItemsRegistry;
import com.lorlarel.databinding.QuserstateWidgetListviewRowBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class UserStateTeamAdapter extends RecyclerView.Adapter<BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding>> {

  private static final String LOG_TAG = "UserStateTeamAdapter";

  private final LayoutInflater mLayoutInflater;
  private int currentGroupingType;
  private final List<UserStateInfo> userstates;
  private final List<QuatenusResourceGroup> resourceGroups;
  /**
   * Ids of groups whose members are listed under their header. Read only in grouping type 2, and
   * written to preferences whenever toggle changes it.
   */
  private final ArraySet<Integer> expandedResourceGroups;
  /**
   * One entry per adapter position. getItemCount, getItemId and onBindViewHolder all read it, so
   * it must be rebuilt before the adapter is notified.
   */
  private final List<BindViewHolderProcessor> positionBindViewHolderList;

  private final SparseArray<UserStateInfo> userstatesMap;
  private final SparseArray<QuatenusResourceGroup> resourceGroupsMap;
  /**
   * Holds only groups with at least one known user, each with a sorted member list. A group
   * missing here gets no header row.
   */
  private final SimpleArrayMap<QuatenusResourceGroup, List<UserStateInfo>> rGroupWithUsersMap;

  /**
   * Each method reference is created once, so every processor of one kind shares the same listener
   * object. Its hashCode feeds the stable id, which keeps ids equal across rebuilds.
   */
  final BindViewHolderProcessor.BindViewHolderListener userStateProcessor;
  final BindViewHolderProcessor.BindViewHolderListener resourceGroupProcessor;

  public UserStateTeamAdapter(
          Context context,
          int currentGroupingType,
          List<UserStateInfo> userstates,
          List<QuatenusResourceGroup> resourceGroups,
          int[] expandedResourceGroups) {
    this.userstates = userstates;
    this.resourceGroups = resourceGroups;

    this.mLayoutInflater = LayoutInflater.from(context);
    this.currentGroupingType = currentGroupingType;
    this.expandedResourceGroups = new ArraySet<>();
    // A null or empty array leaves every group collapsed.
    if (expandedResourceGroups != null && expandedResourceGroups.length > 0)
      this.expandedResourceGroups.addAll(Ints.asList(expandedResourceGroups));

    this.positionBindViewHolderList =  new LinkedList<>();

    this.userstatesMap = new SparseArray<>();
    this.resourceGroupsMap = new SparseArray<>();
    this.rGroupWithUsersMap = new SimpleArrayMap<>();

    this.userStateProcessor = this::onBindUserState;
    this.resourceGroupProcessor = this::onBindResourceGroup;

    // Item ids come from BindViewHolderProcessor.getStableId, so RecyclerView can match rows
    // across notifyDataSetChanged.
    setHasStableIds(true);
    // init runs after every map is created, because it fills them and then builds the first row
    // list synchronously.
    init(userstates, resourceGroups);
  }

  private void init(List<UserStateInfo> userstates, List<QuatenusResourceGroup> resourceGroups) {
    for (UserStateInfo userstate : userstates) {
      userstatesMap.put(userstate.getUserId(), userstate);
    }

    // create artificial groups
    ArraySet<UserStateInfo> usersWithGroups = new ArraySet<>();
    // Sorts the caller's list in place by code. The grouped view shows groups in this order.
    Collections.sort(resourceGroups, (o1, o2) -> {
      return QObjects.compare(o1.getCode(), o2.getCode(), Ordering.usingToString());
    });

    for (QuatenusResourceGroup resourceGroup : resourceGroups) {
      List<UserStateInfo> usersPerGroup = new ArrayList<>();
      // Null ids and ids that match no known user are dropped. A group left empty this way is not
      // registered at all.
      for (Integer groupUserId : resourceGroup.getUsers()) {
        if(groupUserId != null) {
          UserStateInfo userState = userstatesMap.get(groupUserId);
          if(userState != null){
            usersPerGroup.add(userState);
          }
        }
      }
      if (!usersPerGroup.isEmpty()) {
        // make sure all users are sorted
        Collections.sort(usersPerGroup);

        resourceGroupsMap.put(resourceGroup.getId(), resourceGroup);
        // A user in several groups is listed under each group but counted once in usersWithGroups,
        // which is the set used to find ungrouped users.
        usersWithGroups.addAll(usersPerGroup);
        rGroupWithUsersMap.put(resourceGroup, usersPerGroup);
      }
    }

    // users without groups
    if (userstates.size() != usersWithGroups.size()) {
      // This group's id of -1 is also its key in resourceGroupsMap and the basis of its header's
      // stable id.
      QuatenusResourceGroup noGroupResourceGroup = new QuatenusResourceGroup(
              -1, "String code", null, "String name", -1, -1, new ArrayList<>(), false);

      List<UserStateInfo> usersWithoutGroups = new ArrayList<>(userstates);
      usersWithoutGroups.removeAll(usersWithGroups);
      if (!usersWithoutGroups.isEmpty()) {
        Collections.sort(usersWithoutGroups);
        rGroupWithUsersMap.put(noGroupResourceGroup, usersWithoutGroups);
        resourceGroupsMap.put(noGroupResourceGroup.getId(), noGroupResourceGroup);

        // It is appended after the sort, so this group shows last in the grouped view. This also
        // changes the caller's list.
        resourceGroups.add(noGroupResourceGroup);
      }
    }

    // update adapter locally
    updatePositionTypeList();
  }

  public int getGroupingType() {
    return currentGroupingType;
  }

  public void setGroupingType(int type) {
    currentGroupingType = type;
    updatePositionTypeListAsync();
  }

  private void updatePositionTypeListAsync() {
    BaseAsyncTask.execSimple(this,
            adapter -> adapter,
            adapter -> {
              // Both steps run together in the callback, so the row list is rebuilt right before
              // the adapter is told about the change.
              adapter.updatePositionTypeList();
              adapter.notifyDataSetChanged();
            });
  }

  /**
   * Synchronized because it runs both from init and from the completion callback of
   * updatePositionTypeListAsync. Any grouping type other than 1 or 2 leaves the current rows
   * unchanged.
   */
  private synchronized void updatePositionTypeList() {
    // 1: flat list of users, 2: users grouped by resource group
    if (currentGroupingType == 1) {
      // Each branch clears the list itself, so an unknown type keeps the previous rows.
      positionBindViewHolderList.clear();
      for (UserStateInfo userstate : userstates) {
        positionBindViewHolderList.add(new BindViewHolderProcessor(userstate.getUserId(), null, userStateProcessor));
      }
    } else if (currentGroupingType == 2) {
      positionBindViewHolderList.clear();
      for (QuatenusResourceGroup resource : resourceGroups) {
        if (resource == null) continue;
        List<UserStateInfo> list = rGroupWithUsersMap.get(resource);
        if (list != null && !list.isEmpty()) {
          // The group id is passed as pepper to the header and to its member rows, so a user
          // listed in two groups gets two distinct stable ids. For example, user 7 under groups 3
          // and 5 hashes "7", the listener hash and "3", versus the same with "5".
          String pepper = String.valueOf(resource.getId());
          positionBindViewHolderList.add(new BindViewHolderProcessor(resource.getId(), pepper, resourceGroupProcessor));
          if (expandedResourceGroups.contains(resource.getId())) {
            for (UserStateInfo userstate : list) {
              positionBindViewHolderList.add(new BindViewHolderProcessor(userstate.getUserId(), pepper, userStateProcessor));
            }
          }
        }
      }
    }
  }

  @NonNull
  @Override
  public BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflated without a parent. The holder wraps the generated binding.
    QuserstateWidgetListviewRowBinding binding = QuserstateWidgetListviewRowBinding.inflate(mLayoutInflater);
    return new BaseLifecycleViewHolder<>(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> holder, int position) {
    Log.i(LOG_TAG, "position: " + position + " start");

    // Both wrappers are hidden first because a recycled holder may last have shown the other row
    // kind. The chosen bind method makes one of them visible again.
    holder.getBinding().stateWrapper.setVisibility(View.GONE);
    holder.getBinding().resourceGroupWrapper.setVisibility(View.GONE);

    BindViewHolderProcessor bindViewHolderListener = getBindViewHolder(position);
    bindViewHolderListener.onBindViewHolder(holder, this);

    Log.i(LOG_TAG, "position: " + position + " end");
  }

  public void onBindResourceGroup(BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> holder,
                                  UserStateTeamAdapter adapter,
                                  int groupId) {
    Context ctx = holder.getBinding().getRoot().getContext();
    QuserstateWidgetListviewRowBinding binding = holder.getBinding();

    // Header rows are built only for groups present in both maps, so these lookups find entries.
    QuatenusResourceGroup resource = adapter.resourceGroupsMap.get(groupId);
    // For example, code "A1", text "Crew" and 4 members give "A1 - Crew (4)".
    String title = String.format(Locale.US, "%s - %s (%d)", resource.getCode(), resource.getText()
                    , rGroupWithUsersMap.get(resource).size());
    Log.i(LOG_TAG, "onBindResourceGroup " + groupId + " : " + title);
    binding.resourceGroupTitle.setText(title);
    // Tapping the header flips the group's expanded state. The arrow set below shows that state as
    // it was at bind time.
    holder.getBinding().resourceGroupWrapperClick.setOnClickListener(view -> toggle(resource));
    if (expandedResourceGroups.contains(groupId)) {
      holder.getBinding().resourceGroupCollapse.setImageResource(R.drawable.ic_arrow_drop_up_24x12dp);
    } else {
      holder.getBinding().resourceGroupCollapse.setImageResource(R.drawable.ic_arrow_drop_down_24x12dp);
    }
    holder.getBinding().resourceGroupWrapper.setVisibility(View.VISIBLE);
  }

  private void toggle(QuatenusResourceGroup resource) {
    boolean notify = false;
    // ArraySet.add returns false when the id is already present, meaning the group was expanded.
    // In that case the id is removed instead, so each tap flips the state.
    if (expandedResourceGroups.add(resource.getId())) {
      // added.. notify
      updatePositionTypeListAsync();
      notify = true;
    } else if (expandedResourceGroups.remove(resource.getId())) {
      // removed.. notify
      updatePositionTypeListAsync();
      notify = true;
    }
    if(notify){
      // Stores the full set of expanded ids for the current company id under a fixed key.
      ChoosableItemsRegistry.writeIntArray(
              mLayoutInflater.getContext(),
              AppPrefs.get().getCompanyId(),
              "FILTER_ITEMS_EXPANDED_RESOURCE_GROUPS_KEY",
              Ints.toArray(expandedResourceGroups));
    }
  }

  public void onBindUserState(BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> holder,
                              UserStateTeamAdapter adapter,
                              int userId) {
    Log.i(LOG_TAG, "onBindUserState " + userId);
    Context ctx = holder.getBinding().getRoot().getContext();
    QuserstateWidgetListviewRowBinding binding = holder.getBinding();

    // Every user row id comes from userstatesMap, so this lookup finds the row indexed in init.
    UserStateInfo row = adapter.userstatesMap.get(userId);
    log(row.getUserName());
    binding.listviewStateColor.setBackgroundColor(ColorUtils.stringColorToRGB(row.getUserStateColor()));

    // Notes are appended in parentheses only when they are non-empty and not "N/A", giving "name
    // (notes)".
    if (row.getNotes() != null && row.getNotes().length() > 0 && !row.getNotes().equals("N/A"))
      binding.listviewEditTextName.setText(String.format("%s (%s)", row.getUserName(), row.getNotes()));
    else
      binding.listviewEditTextName.setText(row.getUserName());

    String stateDescription;
    // The action text wins over the description whenever it is non-empty.
    if (row.getUserStateAction().isEmpty()) {
      stateDescription = row.getUserStateDescription();
    } else {
      stateDescription = row.getUserStateAction();
    }
    binding.listviewEditTextState.setText(stateDescription);

    binding.listviewEditTextMacroState.setText(row.getBestUserStateDescription());

    if (row.getPhoto() != null) {
      Drawable dra = ImageUtils.getRoundedDrawable(ctx, row.getPhoto());
      binding.listviewRowPhoto.setImageDrawable(dra);
    } else {
      binding.listviewRowPhoto.setImageDrawable(null);
    }

    // The epoch is in seconds and is multiplied by 1000 for the formatters. A zero epoch or an
    // invalid row shows the default date and time and blank elapsed fields.
    if (row.getUserStateUTCDateEpoch() != 0 && row.isValid()) {
      binding.listviewEditTextDate.setText(UserStateUtils.dateFormatLocal.format(row.getUserStateUTCDateEpoch() * 1000L));
      binding.listviewEditTextTime.setText(UserStateUtils.timeFormatLocal.format(row.getUserStateUTCDateEpoch() * 1000L));
      binding.listviewEditCurrentStateTimeTitle.setText(ctx.getResources().getString(R.string.elapsed));
      UserStateUtils.updateClock(binding.listviewEditCurrentStateTime, row, ctx, R.id.listview_edit_current_state_time);
    } else {
      binding.listviewEditTextDate.setText(ctx.getResources().getString(R.string.textview_default_date));
      binding.listviewEditTextTime.setText(ctx.getResources().getString(R.string.textview_default_time));
      binding.listviewEditCurrentStateTimeTitle.setText(ctx.getResources().getString(R.string.white_space));
      binding.listviewEditCurrentStateTime.setText(ctx.getResources().getString(R.string.white_space));
    }

    binding.listviewMiddleLayout.setBackgroundColor(ColorUtils.stringColorToRGB(row.getUserMacroStateColor()));

    // Upper-cases the macro colour string and drops its first two characters before the contrast
    // check; for example "ff12ab34" becomes "12AB34".
    String macroStateColorRGB = row.getUserMacroStateColor()
            .toUpperCase(Locale.US).substring(2);

    // The same contrast colour is applied to the name text and to both state texts.
    int contrastColor = ColorUtils.contrastColorWithRGBCriteria(macroStateColorRGB);

    binding.listviewEditTextState.setTextColor(contrastColor);
    binding.listviewEditTextMacroState.setTextColor(contrastColor);
    binding.listviewEditTextName.setTextColor(contrastColor);
    binding.listviewEditTextName.setSelected(true);

    binding.whiteborder.setVisibility(View.GONE);

    holder.getBinding().stateWrapper.setVisibility(View.VISIBLE);
  }

  private BindViewHolderProcessor getBindViewHolder(int position) {
    return positionBindViewHolderList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Returns the processor's precomputed hash, widened to long.
    return getBindViewHolder(position).getStableId();
  }

  @Override
  public int getItemCount() {
    return positionBindViewHolderList.size();
  }

  @Override
  public void onViewAttachedToWindow(@NonNull BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> holder) {
    super.onViewAttachedToWindow(holder);
    // Each attach is forwarded to the holder after the default handling, and each detach before
    // it.
    holder.onAttached();
  }

  @Override
  public void onViewDetachedFromWindow(@NonNull BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> holder) {
    holder.onDetached();
    super.onViewDetachedFromWindow(holder);
  }

  private void log(String message) {
  }


  /**
   * Describes one adapter position: the id of a user or group, the listener that binds it, and a
   * stable id hashed from the id, the listener's hash and the pepper.
   */
  public static class BindViewHolderProcessor {
    private final int id;
    private final String pepper;
    private int stableId;
    private BindViewHolderListener bindViewHolderListener;

    private BindViewHolderProcessor(int id, String pepper, BindViewHolderListener bindViewHolderListener) {
      this.id = id;
      this.pepper = pepper;
      this.bindViewHolderListener = bindViewHolderListener;
      // For example, id 12, listener hash 555 and pepper "3" hash the string "125553". A null
      // listener counts as 0 and a null pepper as empty.
      this.stableId = new StringBuilder().append(getId())
              .append(bindViewHolderListener == null ? 0 : bindViewHolderListener.hashCode())
              .append(pepper == null ? "" : pepper)
              .toString()
              .hashCode();
    }

    public int getStableId() {
      return stableId;
    }

    public int getId() {
      return id;
    }

    public void onBindViewHolder(BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> holder,
                                 UserStateTeamAdapter adapter) {
      // Passes the stored id on, so the listener alone decides whether it names a user or a group.
      bindViewHolderListener.onBindViewHolder(holder, adapter, id);
    }

    public interface BindViewHolderListener {
      void onBindViewHolder(BaseLifecycleViewHolder<QuserstateWidgetListviewRowBinding> holder,
                            UserStateTeamAdapter adapter, int id);
    }
  }

}
