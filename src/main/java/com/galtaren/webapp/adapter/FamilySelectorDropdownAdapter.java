package com.galtaren.webapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.ui.view.AvatarView;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FamilySelectorDropdownAdapter extends ArrayAdapter<Family> implements SpinnerAdapter {

	private Context mContext;
	private ArrayList<Family> mFamilies = new ArrayList<>();
	private Family mCurrentFamily;
	private Drawable mNewGroupDrawable;
	private TextView mFamilyNameView;
    private ViewGroup mParentView;
	ArrayList<User> members = null;

    private HashMap<String, ArrayList<User>> mCachedFamilyMembers = new HashMap<>();
    private OnOrderChangedListener mOnOrderChangedListener;

    static class ViewHolder {
        @InjectView(R.id.container) LinearLayout containerLayout;
        @InjectView(R.id.avatar_container) LinearLayout avatarContainerLayout;
        @InjectView(R.id.text_family_name) TextView familyNameView;
        @InjectView(R.id.notification_badge) TextView notificationBadgeView;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

	public FamilySelectorDropdownAdapter(Context context, ArrayList<Family> families) {
		super(context, R.layout.custom_list_item_1, families);

		mContext = context;
        mFamilies = families;

		mNewGroupDrawable = mContext.getResources().getDrawable(R.drawable.ic_plus_grey);

        // Registration lets the onEventMainThread methods receive events on the main thread.
        EventBusHelper.IAN_BUS.register(this);
        notifyDataSetChanged();
        fetchFamilyNotifications();
	}

    public void setOnOrderChangedListener(OnOrderChangedListener onOrderChangedListener) {
        // A null listener is ignored, so once set it cannot be cleared.
        if (onOrderChangedListener != null) {
            mOnOrderChangedListener = onOrderChangedListener;
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (mParentView == null) {
            mParentView = parent;
        }

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_list_item_1, null);
        }

		mFamilyNameView = (TextView) convertView.findViewById(android.R.id.text1);
		TextView notificationBadgeView = (TextView) convertView.findViewById(R.id.notification_badge);
		
		// The collapsed view follows the spinner's selection rather than position, and assumes
		// parent is an AdapterView. When the new-group row is selected, the name is blank.
		int selectedFamilyCount = ((AdapterView<?>) parent).getSelectedItemPosition();

		// if it's the last item, this means the user wants to add a new family group.
		if (selectedFamilyCount == getCount() - 1) {
			mFamilyNameView.setText("");
		} else {
		    if (mCurrentFamily != null) {
		        mFamilyNameView.setText(mCurrentFamily.name);
		    }
		}

        int totalFamilyNotifications = 0;
        // The collapsed badge sums every family's notifications, so counts of 2, 0 and 3 show as
        // 5. Each notifications list must be non-null.
        for (Family family : mFamilies) {
            totalFamilyNotifications += family.notifications.size();
        }

		if (totalFamilyNotifications > 0) {
			notificationBadgeView.setVisibility(View.VISIBLE);
			notificationBadgeView.setText(String.valueOf(totalFamilyNotifications));
		} else {
			notificationBadgeView.setVisibility(View.GONE);
		}

        // The cast needs avatar_badge to inflate as a GradientDrawable.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.avatar_badge);
        int color = mContext.getResources().getColor(R.color.galtaren_green);
        ((GradientDrawable) drawable).setColor(color);
        GraphicsUtil.setBackground(notificationBadgeView, drawable);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (mParentView == null) {
            mParentView = parent;
        }

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.family_selector_dropdown_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set the padding based on the item's position in the dropdown
        setDropdownItemPadding(position, holder.containerLayout);

		if (position == getCount() - 1) {
			buildNewGroupDropDownView(holder);
		} else {
			buildFamilyDropDownView(holder, mFamilies.get(position));
		}

		return convertView;
	}

	private ViewHolder buildFamilyDropDownView(ViewHolder holder, Family family) {

		holder.familyNameView.setTextColor(mContext.getResources().getColorStateList(R.color.family_avatar_text_selector));
		holder.familyNameView.setText(family.name);
		// Recycled rows still hold earlier avatars and may carry the hidden container of the
		// new-group row, so both are reset before rebuilding.
		holder.avatarContainerLayout.removeAllViews();
        holder.avatarContainerLayout.setVisibility(View.VISIBLE);

		if (family.equals(mCurrentFamily)) {
			holder.familyNameView.setSelected(true);
		} else {
			holder.familyNameView.setSelected(false);
		}

		int notificationCount = family.notifications.size();

        if (notificationCount > 0) {
            holder.notificationBadgeView.setVisibility(View.VISIBLE);
            holder.familyNameView.setEnabled(true);
            holder.notificationBadgeView.setText(String.valueOf(notificationCount));

            Drawable drawable = mContext.getResources().getDrawable(R.drawable.avatar_badge);
            int color = mContext.getResources().getColor(R.color.galtaren_green);
            ((GradientDrawable) drawable).setColor(color);
            GraphicsUtil.setBackground(holder.notificationBadgeView, drawable);
        } else {
            // INVISIBLE keeps the badge's space in the row, unlike GONE. A family without
            // notifications also gets a disabled name and grey avatars.
            holder.notificationBadgeView.setVisibility(View.INVISIBLE);
            holder.familyNameView.setEnabled(false);
        }

        // Members are read from GaltarenClient once per family id. buildCache only fills ids not
        // yet present, and only rebuildCache drops cached lists so every family is read again.
        if (mCachedFamilyMembers.containsKey(family.id)) {
            members = mCachedFamilyMembers.get(family.id);
        } else {
            HashMap<String, User> familyHashMap = GaltarenClient.getInstance(mContext).getFamilyMembers(family.id);
            members = new ArrayList<>(familyHashMap.values());

            mCachedFamilyMembers.put(family.id, members);
        }

        buildUserList(holder.avatarContainerLayout, members, notificationCount);

		return holder;
	}

	private ViewHolder buildNewGroupDropDownView(ViewHolder holder) {
		holder.familyNameView.setTextColor(mContext.getResources().getColor(R.color.black_54_percent));
		holder.familyNameView.setText(mContext.getString(R.string.create_new_group_button_title));

		// The new-group row reuses the badge view as a plus icon. Its text is cleared because a
		// recycled row may still show a count.
		GraphicsUtil.setBackground(holder.notificationBadgeView, mNewGroupDrawable);
		holder.notificationBadgeView.setText("");
		holder.notificationBadgeView.setVisibility(View.VISIBLE);
		
		holder.avatarContainerLayout.setVisibility(View.GONE);

		return holder;
	}

	private void buildUserList(LinearLayout parent, ArrayList<User> users, int notificationCount) {
		for (int i = 0; i < users.size(); i++) {
			int left = 0, right = 0, top = 0, bottom = 0;

			User user = users.get(i);
			AvatarView avatarView = new AvatarView(mContext, 40);

            if (user.getAvatar() != null) {
                if (notificationCount == 0) {
                    avatarView.setGreyImage(mContext, user.getAvatar());
                } else {
                    avatarView.setImage(mContext, user.getAvatar());
                }
            } else {
                avatarView.setName(mContext, user.name, user.email);
                avatarView.toggleDynamicColor((notificationCount > 0));
            }

			// Only the first avatar gets 16dp on the left. The last gets 16dp on the right and the
			// others 8dp, so a single avatar has 16dp on both sides.
			if (i == 0) {
				left = GraphicsUtil.getDpAsPixels(mContext, 16);
			}

			/*
			 * Common line margins. These lines set the margins between items in the avatar row.
			 */
			if (i != users.size() - 1) {
				right = GraphicsUtil.getDpAsPixels(mContext, 8);
			} else {
				right = GraphicsUtil.getDpAsPixels(mContext, 16);
			}
			
			top = GraphicsUtil.getDpAsPixels(mContext, 0);

			avatarView.setMargins(mContext, left, top, right, bottom);
            parent.addView(avatarView);
		}
	}

    private void setDropdownItemPadding(int position, LinearLayout linearLayout) {
        int paddingBig = GraphicsUtil.getDpAsPixels(mContext, 16);
        int paddingSmall = GraphicsUtil.getDpAsPixels(mContext, 8);

        // The first row gets 16dp top and 8dp bottom, the last row 16dp on both, and the others
        // 8dp on both; right is always 0. With no families, position 0 is the new-group row and
        // takes the first branch.
        if (position == 0) {
            linearLayout.setPadding(paddingBig, paddingBig, 0, paddingSmall);
        } else if (position == (getCount() - 1)) {
            linearLayout.setPadding(paddingBig, paddingBig, 0, paddingBig);
        } else {
            linearLayout.setPadding(paddingBig, paddingSmall, 0, paddingSmall);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting runs before super so rows are drawn in the new order. The sort works in place on
        // the list handed to ArrayAdapter, so its positions and getItem follow the same order.
        mFamilies = sortFamilies(mFamilies, mCurrentFamily);
        buildCache();
        super.notifyDataSetChanged();
    }

    public ArrayList<Family> sortFamilies(ArrayList<Family> families, Family currentFamily) {
        // The order of passes matters: alphabetical first, then unread families above the rest,
        // then the current family first of all.
        families = sortCurrentFamilyToTop(sortUnreadFamiliesToTop(sortFamiliesAlphabetically(families)), currentFamily);

        if (mOnOrderChangedListener != null) {
            mOnOrderChangedListener.onOrderChange(families);
        }

        return families;
    }

    public ArrayList<Family> sortFamiliesAlphabetically(ArrayList<Family> families) {
        Collections.sort(families, new Comparator<Family>() {
            @Override
            public int compare(Family lhs, Family rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });

        return families;
    }

    /**
     * Iterate through the list of families and move any that have unread notifications to the top.
     */
    public ArrayList<Family> sortUnreadFamiliesToTop(ArrayList<Family> families) {
        ArrayList<Family> familiesWithNotifications = new ArrayList<>();
        for (Family family : families) {
            if (family.notifications.size() > 0) {
                // Inserting at index 0 reverses the collected families, so moving each back to the
                // top restores alphabetical order. For example, A, B, C with A and C unread ends
                // as A, C, B.
                familiesWithNotifications.add(0, family);
            }
        }

        for (Family family : familiesWithNotifications) {
            families.remove(family);
            families.add(0, family);
        }

        familiesWithNotifications.clear();

        return families;
    }

    /**
     * Find {@code currentFamily} in the list of families and move it to the top of the list.
     */
    public ArrayList<Family> sortCurrentFamilyToTop(ArrayList<Family> families, Family currentFamily) {
        for (Family family : families) {
            if (family.equals(currentFamily)) {
                families.remove(family);
                families.add(0, family);
                // Leaving the loop right after the remove and add keeps the for-each from stepping
                // on a changed list, which would throw ConcurrentModificationException.
                break;
            }
        }

        return families;
    }

    public ArrayList<Family> getFamilies() {
        return mFamilies;
    }

    public void setCurrentFamily(Family family) {
        // family must be non-null. The list is not resorted here, so the new current family moves
        // to the top at the next notifyDataSetChanged.
        SharedPreferenceManager.setStringValue(mContext, "previous-family-id", family.id);
        mCurrentFamily = family;
    }

	public void removeFamily(Family family) {
		// Changes the list shared with ArrayAdapter without notifying, so rows update at the next
		// notifyDataSetChanged.
		mFamilies.remove(family);
	}
	
    public void rebuildCache() {
        mCachedFamilyMembers.clear();
        buildCache();
    }

    private void buildCache() {
        for (Family family : mFamilies) {
            if (!mCachedFamilyMembers.containsKey(family.id)) {
                HashMap<String, User> familyHashMap = GaltarenClient.getInstance(mContext).getFamilyMembers(family.id);
                mCachedFamilyMembers.put(family.id, new ArrayList<>(familyHashMap.values()));
            }
        }
    }

    public View getParentView() {
        return mParentView;
    }

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		// Reports one row more than there are families. The extra last position is the
		// create-new-group row and has no Family behind it: 3 families give a count of 4, with
		// position 3 as that row.
		return super.getCount() + 1;
	}

	@Override
	public int getPosition(Family item) {
		return super.getPosition(item);
	}

	/**
	 * Returns 0 when no family has the id, which is also the first row's position.
	 */
	public int getPosition(String familyId) {
		for (Family family : mFamilies) {
			if (family.id.equals(familyId)) {
				return getPosition(family);
			}
		}

		return 0;
	}

	@Override
	public Family getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Fetch all notifications and attach each one to its family.
	 */
	private void fetchFamilyNotifications() {
		GaltarenApiClient.getInstance().getAllNotifications(new Callback<ArrayList<Notification>>() {
			@Override
			public void success(ArrayList<Notification> notifications, Response response) {
				// Each notification goes to the first family with a matching id, and is skipped if
				// already present by equals. Notifications for unknown families are dropped.
				for (Notification notification : notifications) {
					for (Family family : mFamilies) {
						if (family.id.equals(notification.familyId)) {
							if (!family.notifications.contains(notification)) {
								family.notifications.add(notification);
							}
							break;
						}
					}
				}

				notifyDataSetChanged();
			}

			// On failure the badges keep the counts the families already had.
			@Override
			public void failure(RetrofitError retrofitError) {
			}
		});
	}

    /**
	 * Remove the notification from its family
	 */
	public void onEventMainThread(EventBusHelper.RemoveNotificationEvent event) {

		for (int i = 0; i < mFamilies.size(); i++) {
			// Matches by notification id rather than equals, and only within the first family with
			// that id.
			if (mFamilies.get(i).id.equals(event.notification.familyId)) {
				for (int j = 0; j < mFamilies.get(i).notifications.size(); j++) {
					if (mFamilies.get(i).notifications.get(j).id.equals(event.notification.id)) {
						mFamilies.get(i).notifications.remove(j);
					}
				}

				break;
			}
		}

		notifyDataSetChanged();
	}

	public void onEventMainThread(EventBusHelper.NewNotificationEvent event) {

		// add the notification to its family if it isn't there yet
		for (Family family : mFamilies) {
			if (family.id.equals(event.notification.familyId)) {
				if (!family.notifications.contains(event.notification)) {
					family.notifications.add(event.notification);
				}
				break;
			}
		}

		notifyDataSetChanged();
	}

    public void onEventMainThread(EventBusHelper.NewNotificationsEvent event) {
        for (Notification notification : event.notifications) {
            for (Family family : mFamilies) {
                // add the notification to its family if it isn't there yet
                if (family.id.equals(notification.familyId)) {
                    if (!family.notifications.contains(notification)) {
                        family.notifications.add(notification);
                    }

                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * If any of the family members have been updated, notify the adapter to update the data set.
     */
    public void onEventMainThread(EventBusHelper.FamilyMembersUpdatedEvent event) {
        notifyDataSetChanged();
    }

    public interface OnOrderChangedListener {
        public void onOrderChange(ArrayList<Family> families);
    }
}
