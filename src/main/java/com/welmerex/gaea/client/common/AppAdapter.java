/*
 * Binds the AppManager list for one widget type to rows of a list view. Each row shows a widget's
 * name, version, icon and install state, and has buttons for install, update, sync, uninstall and
 * detail. The adapter registers an observer with the AppManager singleton, so each change to the
 * manager's lists refreshes the rows. Tapping a row or its icon expands that row's operation panel
 * and collapses the panel opened before. The arrow and detail buttons open AppViewActivity with a
 * list type and index chosen from the widget's setupStatus.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppManagerActivity;
import com.welmerex.gaea.client.base.AppViewActivity;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

public class AppAdapter extends BaseAdapter {

    /**
     * Shared singleton; the count, the items and the lookups all go through it, keyed by
     * widgetType.
     */
    private AppManager mWidgetManager;
    private LayoutInflater inflater;
    /**
     * AppManager holds observers only through weak references, so this field is what keeps the
     * observer reachable while the adapter lives; without it the observer could be collected and
     * the list would stop refreshing.
     */
    private MyDataSetObserver mObserver;
    /**
     * Expected to be AppManager.INSTALLED_WIDGET, SERVICE_WIDGET or UPDATED_WIDGET; any other
     * value makes getCount return 0.
     */
    private int widgetType;
    /**
     * Operation panel of the row tapped last, shared by all rows so that a tap can collapse the
     * panel opened by the previous tap in another row.
     */
    private LinearLayout lastAppOperate;

    /**
     * Registration happens once per adapter instance, so creating several adapters adds several
     * observers to the manager.
     */
    public AppAdapter(Context context, int type) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWidgetManager = AppManager.getInstance();
        widgetType = type;
        mObserver = new MyDataSetObserver();
        mWidgetManager.addObserver(mObserver);
    }

    @Override
    public int getCount() {
        return mWidgetManager.size(widgetType);
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position falls back to the first entry of the list, because
        // AppManager.get does so.
        return mWidgetManager.get(position, widgetType);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position and not the widget
        // when the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row; a recycled row carries its
        // ViewHolder in the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_item, null);
            viewHolder = new ViewHolder();
            viewHolder.applist = (LinearLayout) convertView
                    .findViewById(R.id.widget_view_app);
            viewHolder.appOperate = (LinearLayout) convertView
                    .findViewById(R.id.widget_view_operate);
            viewHolder.appSetup = (ImageView) convertView
                    .findViewById(R.id.widget_view_operate_setup);
            viewHolder.appSetuped = (ImageView) convertView
                    .findViewById(R.id.widget_view_operate_setuped);
            viewHolder.appUpdate = (ImageView) convertView
                    .findViewById(R.id.widget_view_operate_update);
            viewHolder.appSync = (ImageView) convertView
                    .findViewById(R.id.widget_view_operate_sync);
            viewHolder.appUninstall = (ImageView) convertView
                    .findViewById(R.id.widget_view_operate_uninstall);
            viewHolder.appUninstallDisable = (ImageView) convertView
                    .findViewById(R.id.widget_view_operate_uninstall_disable);
            viewHolder.appDetail = (ImageView) convertView
                    .findViewById(R.id.widget_view_operate_detail);
            viewHolder.appArrow = (ImageView) convertView
                    .findViewById(R.id.widget_arrow);
            viewHolder.leftIcon = (ImageView) convertView
                    .findViewById(R.id.widget_icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.widget_name);
            viewHolder.version = (TextView) convertView
                    .findViewById(R.id.widget_dataversion);
            viewHolder.setup = (TextView) convertView
                    .findViewById(R.id.widget_setup);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WidgetItem widget = mWidgetManager.get(position, widgetType);
        // Each bind starts with the panel collapsed, so a recycled row never shows the panel
        // expanded for the widget it displayed before.
        viewHolder.appOperate.setVisibility(View.GONE);
        viewHolder.name.setText(widget.name);
        // An empty serverVersion marks a widget known only locally, so the locally recorded
        // srvVersion is shown instead; for example date D, serverVersion "" and srvVersion "1.2"
        // give "D 1.2".
        if(widget.serverVersion.length() == 0)
            viewHolder.version.setText(widget.date + " " + widget.srvVersion);
        else
        viewHolder.version.setText(widget.date + " " + widget.serverVersion);
        Drawable icon = FileUtil.getDrawable(widget.icon,
                convertView.getContext());
        // A widget that is not installed always shows the default icon, as does any widget whose
        // icon file yields no drawable.
        if (widget.setupStatus == 1 || icon == null) {
            viewHolder.leftIcon.setImageResource(R.drawable.default_desktopview);
        } else {
            viewHolder.leftIcon.setImageDrawable(icon);
        }
        // setupStatus: 1 not installed, 2 needs update, 3 installed, 4 installed locally, 5 needs sync
        if (widget.setupStatus == 3) {
            viewHolder.setup.setText(convertView.getContext().getString(
                    R.string.setuped));
            viewHolder.appSetup.setVisibility(View.GONE);
            viewHolder.appSetuped.setVisibility(View.VISIBLE);
            viewHolder.appUpdate.setVisibility(View.GONE);
            viewHolder.appSync.setVisibility(View.GONE);
            viewHolder.appUninstall.setVisibility(View.VISIBLE);
            viewHolder.appUninstallDisable.setVisibility(View.GONE);
        } else if (widget.setupStatus == 4) {
            viewHolder.setup.setText(convertView.getContext().getString(
                    R.string.localsetuped));
            viewHolder.appSetup.setVisibility(View.GONE);
            viewHolder.appSetuped.setVisibility(View.VISIBLE);
            viewHolder.appUpdate.setVisibility(View.GONE);
            viewHolder.appSync.setVisibility(View.GONE);
            viewHolder.appUninstall.setVisibility(View.VISIBLE);
            viewHolder.appUninstallDisable.setVisibility(View.GONE);
        } else if (widget.setupStatus == 2) {
            viewHolder.setup.setText(convertView.getContext().getString(
                    R.string.needupdate));
            viewHolder.appSetup.setVisibility(View.GONE);
            viewHolder.appSetuped.setVisibility(View.GONE);
            viewHolder.appUpdate.setVisibility(View.VISIBLE);
            viewHolder.appSync.setVisibility(View.GONE);
            viewHolder.appUninstall.setVisibility(View.VISIBLE);
            viewHolder.appUninstallDisable.setVisibility(View.GONE);
        }else if (widget.setupStatus == 1) {
            
            // Only the install button is offered, and the uninstall icon is swapped for its
            // disabled form.
            viewHolder.setup.setText(convertView.getContext().getString(R.string.unsetup));
            viewHolder.appSetup.setVisibility(View.VISIBLE);
            viewHolder.appSetuped.setVisibility(View.GONE);
            viewHolder.appUpdate.setVisibility(View.GONE);
            viewHolder.appSync.setVisibility(View.GONE);
            viewHolder.appUninstall.setVisibility(View.GONE);
            viewHolder.appUninstallDisable.setVisibility(View.VISIBLE);
        } else if(widget.setupStatus == 5) {
            // Sync takes the place of update as the action, and uninstall stays available.
            viewHolder.setup.setText(convertView.getContext().getString(R.string.needsync));
            viewHolder.appSetup.setVisibility(View.GONE);
            viewHolder.appSetuped.setVisibility(View.GONE);
            viewHolder.appUpdate.setVisibility(View.GONE);
            viewHolder.appSync.setVisibility(View.VISIBLE);
            viewHolder.appUninstall.setVisibility(View.VISIBLE);
            viewHolder.appUninstallDisable.setVisibility(View.GONE);
        } 

        // Final copy of the holder for this bind, so the anonymous listeners below can capture it.
        final ViewHolder holder = viewHolder;
        // Toggles this row's panel and collapses a visible panel from another row. Example: a tap
        // on row A shows A's panel; a tap on row B hides A and shows B; a second tap on B hides B,
        // and lastAppOperate still points at B.
        viewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (lastAppOperate != null && lastAppOperate != holder.appOperate && lastAppOperate.getVisibility() == View.VISIBLE) 
                    lastAppOperate.setVisibility(View.GONE);
                if (holder.appOperate.getVisibility() != View.VISIBLE)
                    holder.appOperate.setVisibility(View.VISIBLE);
                else
                    holder.appOperate.setVisibility(View.GONE);
                lastAppOperate = holder.appOperate;
            }
        });
        
        // Gives press feedback by swapping the icon background: the pressed drawable on down, then
        // the focus drawable or transparency on up or cancel, depending on isSelected.
        viewHolder.leftIcon.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.leftIcon.setBackgroundResource(R.drawable.list_selector_background_pressed);
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (holder.leftIcon.isSelected())
                        holder.leftIcon.setBackgroundResource(R.drawable.list_selector_background_focus);
                    else
                        holder.leftIcon.setBackgroundColor(Color.TRANSPARENT);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (holder.leftIcon.isSelected())
                        holder.leftIcon.setBackgroundResource(R.drawable.list_selector_background_focus);
                    else
                        holder.leftIcon.setBackgroundColor(Color.TRANSPARENT);  
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
        
        // Same toggle as the icon click, so a tap anywhere on the row body expands or collapses
        // its panel.
        viewHolder.applist.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (lastAppOperate != null && lastAppOperate != holder.appOperate && lastAppOperate.getVisibility() == View.VISIBLE) 
                    lastAppOperate.setVisibility(View.GONE);
                if (holder.appOperate.getVisibility() != View.VISIBLE)
                    holder.appOperate.setVisibility(View.VISIBLE);
                else
                    holder.appOperate.setVisibility(View.GONE);
                lastAppOperate = holder.appOperate;
            }
        });
        
        // setupStatus picks the AppManager list and index passed to AppViewActivity. Status 1
        // passes this adapter's widgetType but looks the index up in the service list. Statuses 2
        // and 5 use the updated list plus an UPDATED_TYPE extra. Statuses 3 and 4 use the
        // installed list.
        viewHolder.appArrow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AppViewActivity.class);
                // Stays WIDGET_ITEM_ERROR_INDEX (-1) when the status matches no branch; the index
                // lookup also returns -1 when no entry has the widget's id.
                int pos = AppManager.WIDGET_ITEM_ERROR_INDEX;
                if (widget.setupStatus == 1) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, widgetType);
                    pos = AppManager.getInstance().get(widget, AppManager.SERVICE_WIDGET);
                }else if (widget.setupStatus == 2) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, AppManager.UPDATED_WIDGET);
                    intent.putExtra(AppManager.UPDATED_TYPE, AppManager.NEED_UPDATE);
                    pos = AppManager.getInstance().get(widget, AppManager.UPDATED_WIDGET);
                } else if (widget.setupStatus == 5) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, AppManager.UPDATED_WIDGET);
                    intent.putExtra(AppManager.UPDATED_TYPE, AppManager.NEED_SYNC);
                    pos = AppManager.getInstance().get(widget, AppManager.UPDATED_WIDGET);
                }else if(widget.setupStatus == 3 || widget.setupStatus == 4 ) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, AppManager.INSTALLED_WIDGET);
                    pos = AppManager.getInstance().get(widget, AppManager.INSTALLED_WIDGET);
                }
                intent.putExtra(AppManager.WIDGET_ITEM_POSITION, pos);
                
                v.getContext().startActivity(intent);
            }
        });
        
        // Opens the same screen with the same extras as the arrow button.
        viewHolder.appDetail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AppViewActivity.class);
                int pos = AppManager.WIDGET_ITEM_ERROR_INDEX;
                if (widget.setupStatus == 1) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, widgetType);
                    pos = AppManager.getInstance().get(widget, AppManager.SERVICE_WIDGET);
                }else if (widget.setupStatus == 2) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, AppManager.UPDATED_WIDGET);
                    intent.putExtra(AppManager.UPDATED_TYPE, AppManager.NEED_UPDATE);
                    pos = AppManager.getInstance().get(widget, AppManager.UPDATED_WIDGET);
                } else if (widget.setupStatus == 5) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, AppManager.UPDATED_WIDGET);
                    intent.putExtra(AppManager.UPDATED_TYPE, AppManager.NEED_SYNC);
                    pos = AppManager.getInstance().get(widget, AppManager.UPDATED_WIDGET);
                }else if(widget.setupStatus == 3 || widget.setupStatus == 4 ) {
                    intent.putExtra(AppManager.WIDGET_ITEM_TYPE, AppManager.INSTALLED_WIDGET);
                    pos = AppManager.getInstance().get(widget, AppManager.INSTALLED_WIDGET);
                }
                intent.putExtra(AppManager.WIDGET_ITEM_POSITION, pos);
                
                v.getContext().startActivity(intent);
            }
        });

        // Install, update and sync all run the setup script for the widget's id and server
        // version; they differ only in which status makes the button visible.
        viewHolder.appSetup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWidgetManager.addWidget(widget.id, widget.serverVersion, v.getContext());
            }
        });
        // 更新srv
        viewHolder.appUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWidgetManager.addWidget(widget.id, widget.serverVersion, v.getContext());
            }
        });
        
        // 同步应用
        viewHolder.appSync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWidgetManager.addWidget(widget.id, widget.serverVersion, v.getContext());
            }
        });

        // The view's context must be an AppManagerActivity, otherwise the cast throws
        // ClassCastException.
        viewHolder.appUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppManagerActivity) v.getContext()).uninstallApp(widget.id, widget.serverVersion, v.getContext());
            }

        });
        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private static class ViewHolder {
        LinearLayout applist;
        LinearLayout appOperate;
        ImageView appSetup;
        ImageView appSetuped;
        ImageView appUpdate;
        ImageView appSync;
        ImageView appUninstall;
        ImageView appUninstallDisable;
        ImageView appDetail;
        ImageView appArrow;
        ImageView leftIcon;
        TextView name;
        TextView version;
        TextView setup;
    }
    /**
     * Forwards AppManager's change notifications to this adapter, so the attached list view
     * rebinds its rows.
     */
    private class MyDataSetObserver extends DataSetObserver {
        public void onChanged() {
            notifyDataSetChanged();
        }

        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

}
