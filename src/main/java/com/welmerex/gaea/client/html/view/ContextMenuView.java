/*
 * Builds a two-level menu from this element's children and grandchildren, shows it as a list
 * dialog, and opens the chosen item's onclick as a link on the page. The constructor parses every
 * item once into listContextMenuItem; getView returns null, so the menu is only seen through
 * contextMenuDialog. Choosing a top-level item that has children opens a second dialog over those
 * children, while choosing any leaf builds a URL and hands it to the page. After release the item
 * list is null, so no dialog can be built from this view.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * To set the context menu.
 */
public class ContextMenuView extends View {

	// All of menu items.
	private ArrayList<ContextMenuItem> listContextMenuItem;
	

	/**
	 * Menu item.
	 *
	 * Contains: the content. to deal with the method.
	 * To identify whether the parent-child relationship. 
	 * To realize the function of multi-level menu. 
	 * In module the "listChild_" stores the child. 
	 *
	 */
	public class ContextMenuItem {
		public String strText_ = "";
		public String strOnclick_="";
		public String strUrlType_="";
		public String strTarget_ = "";
		public String strConfirm_="";
		public boolean IsSubmit_=false;
		/**
		 * Starts empty with capacity 0; hasChild and the dialog's submenu test both read its size.
		 */
		public ArrayList<ContextMenuItem> listChild_ = new ArrayList<ContextMenuItem>(0);

		/**
		 * To identify whether the current menu has child menu items.
		 */
		public boolean hasChild() {
			return listChild_.size() != 0;
		}
		/**
		 * Add child menu items to this menu item.
		 * @param item .
		 */
		public void addContextMenuItem(ContextMenuItem item) {
			listChild_.add(item);
		}
		/**
		 * Retrieve the number of child menu items of this menu item.
		 */
		public int getChildCount() {
			return listChild_.size();
		}
		/**
		 * Retrieve child menu items.
		 * @param position the position.
		 */
		public ContextMenuItem getContextMenuItem(int position) {
			// An out-of-range position returns null instead of throwing, so callers must check the
			// result.
			if (position < listChild_.size() && position >= 0) {
				return listChild_.get(position);
			} else {
				return null;
			}
		}
	}
	
	public static final int DEFAULT_WIDTH = Utils.getScreenWidthNum(18);

	public static final int DEFAULT_HEIGHT = Utils.getScreenHeightNum(20);


	public ContextMenuView(Element pElem) {
		super(pElem);
		// Stores this view in the inherited pContextMenu field before any items are parsed.
		pContextMenu = this;
		this.listContextMenuItem = new ArrayList<ContextMenuItem>(4); // set default length of menu list.
		setPropertiesFromAttributes();
	}

	/**
	 * Reads exactly two levels: each child element becomes a top-level item and each grandchild
	 * becomes one of its children, so deeper elements are ignored. For example, an element with
	 * two children, the first having three children, gives two items, the first with
	 * getChildCount() of 3.
	 */
	private void setPropertiesFromAttributes() {
		Element e = this.pElement_;
		for (int i = 0, n = e.getElementCount(); i < n; i++) {
			Element iElement = e.getElement(i);
			ContextMenuItem menuItem = new ContextMenuItem();
			setProperties(menuItem, iElement);
			for (int j = 0, childcnt = iElement.getElementCount(); j < childcnt; j++) {
				Element chElement = iElement.getElement(j);
				ContextMenuItem item = new ContextMenuItem();
				setProperties(item, chElement);
				menuItem.addContextMenuItem(item);
			}
			listContextMenuItem.add(menuItem);
		}
	}

	/**
	 * Only text, onclick, link type and target are read; strConfirm_ and IsSubmit_ keep their
	 * field defaults.
	 */
	private void setProperties(ContextMenuItem menuItem, Element e) {
		menuItem.strText_ = e.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR233_OPTION_TEXT_value), "");
		menuItem.strOnclick_=e.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR219_EVENT_ONCLICK_value), "");
		
		menuItem.strUrlType_=e.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR361_LINK_TYPE_value), "");
		// A missing target attribute becomes "_blank", which is passed to Utils.linkHref when the
		// item is chosen.
		menuItem.strTarget_ = e.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR234_LINK_TARGET_value), "_blank");

	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: // x axis
			// Both axes report FILL_PARENT (-1), and getLayoutParam copies these values.
			this.size.width_ = ViewGroup.LayoutParams.FILL_PARENT;
			return this.size.width_;
		case 1: // y axis
			this.size.height_=ViewGroup.LayoutParams.FILL_PARENT;
			return this.size.height_;			
		default:
			return 0;
		}
	}

	@Override
	public android.view.View getView(Context context) {
		// No inline widget is created; the menu appears only when contextMenuDialog is called.
		return null;
	}

	/**
	 * To display context menu.
	 * @param context.
	 * @return 需要显示的弹框对象.
	 */
	public AlertDialog contextMenuDialog(final Context context) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.pleaseSelect)
				.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setAdapter(
						new MainMenuAdapter(context, this.listContextMenuItem),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes listContextMenuItem directly because the adapter
								// below is built on that same list.
								int sz = listContextMenuItem.get(which).listChild_
										.size();
								final ContextMenuItem item = listContextMenuItem
										.get(which);
								// An item with children opens a nested dialog; item is final so
								// the inner listener can read its children.
								if (sz > 0) {
									new AlertDialog.Builder(context)
											.setTitle(R.string.pleaseSelect)
											.setNegativeButton(
													R.string.cancel,
													new android.content.DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

														}
													})
											.setAdapter(
													new MainMenuAdapter(
															context,
															item.listChild_),
													new android.content.DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															ContextMenuItem contextMenuItem = item.listChild_
																	.get(which);
															// An item with an empty onclick does nothing when
															// chosen.
															if (contextMenuItem.strOnclick_
																	.length() > 0) {
																String tHref = contextMenuItem.strOnclick_;
																tHref = getUrlPath(tHref
																		.trim());
																// The href is trimmed, resolved by getUrlPath,
																// passed through checkUrl, and then, if
																// isCorrectUrlType accepts strUrlType_, prefixed
																// with it and a colon; for example, type "tel" and
																// href "123" give "tel:123".
																tHref = checkUrl(tHref);
																if (isCorrectUrlType(contextMenuItem.strUrlType_)) {
																	tHref = contextMenuItem.strUrlType_
																			+ ":"
																			+ tHref;
																}
																// linkHref may return null, in which case no link is
																// opened.
																AttributeLink link = Utils
																		.linkHref(
																				contextMenuItem.strTarget_,
																				tHref);
																if (link != null) {
																	// The context must be an Activity, because it is
																	// cast for handleLinkOpen; this view is passed as
																	// the link's source.
																	getPage()
																			.handleLinkOpen(
																					link,
																					ContextMenuView.this,
																					false,
																					(Activity) context);
																}
															}

														}
													}).show();
								} else {

									// Leaf items at the top level use the same URL chain as
									// submenu items, so a change to one path should be matched in
									// the other.
									ContextMenuItem cmi = listContextMenuItem
											.get(which);
									if (cmi.strOnclick_
											.length() > 0) {
										String tHref = cmi.strOnclick_;
										tHref = getUrlPath(tHref
												.trim());
										tHref = checkUrl(tHref);
										if (isCorrectUrlType(cmi.strUrlType_)) {
											tHref = cmi.strUrlType_
													+ ":"
													+ tHref;
										}
										AttributeLink link = Utils
												.linkHref(
														cmi.strTarget_,
														tHref);
										if (link != null) {
											getPage()
													.handleLinkOpen(
															link,
															ContextMenuView.this,
															false,
															(Activity) context);
										}
									}

								}
							}
						}).show();
	}

	/**
	 * To display item in the context menu.
	 */
	public class MainMenuAdapter extends BaseAdapter {
		/**
		 * Keeps the caller's list reference rather than a copy, so changes to that list show in
		 * the adapter.
		 */
		private ArrayList<ContextMenuItem> contextMenuItems_;
		private final LayoutInflater mInflater;
		/**
		 * Create a menu adapter.
		 * @param context.
		 */

		public MainMenuAdapter(Context context,
				ArrayList<ContextMenuItem> contextMenuItems) {
			mInflater = LayoutInflater.from(context);
			this.contextMenuItems_ = contextMenuItems;
		}

		@Override
		public int getCount() {
			return contextMenuItems_.size();
		}

		@Override
		public Object getItem(int position) {
			return contextMenuItems_.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, matching the which index used by the dialog listeners.
			return position;
		}

		@Override
		public android.view.View getView(int position,
				android.view.View convertView, ViewGroup parent) {
			// A row is inflated only once. Text and the submenu arrow are set on every call, so a
			// recycled convertView shows the item at this position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.settingitem, null);
				TextView v = (TextView) convertView
						.findViewById(R.id.menuitem);
				v.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); // 使按钮上文字左对齐
				convertView.setTag(v);

			}
			TextView v = (TextView) convertView.getTag();
			v.setText(contextMenuItems_.get(position).strText_);
			// The arrow marks items that have children, which is the same size test the dialog
			// uses to open a submenu.
			if (contextMenuItems_.get(position).listChild_.size() > 0) 
			{ // 添加子键表示图标
				Drawable d = v.getContext().getResources()
						.getDrawable(R.drawable.sub_menu_arrow);
				v.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
						null);
			} else {
				v.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
			}
			return convertView;
		}
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// Copies the size set by getPreferredSpan, so that method must run first or stale values
		// are used.
		layoutParams_.width = this.size.width_;
		layoutParams_.height = this.size.height_;		
		return layoutParams_;	
	}
	
	@Override
	public void release(){
		// Clearing also empties any open adapter that shares this list; afterwards
		// contextMenuDialog would fail on the null list.
		listContextMenuItem.clear();
		listContextMenuItem=null;
		super.release();
	}
	
}
