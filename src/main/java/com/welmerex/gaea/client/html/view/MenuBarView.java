/*
 * Reads a menu bar element into menu data for the page. The constructor copies the boolean show
 * setting into both show_ and the page's showMenubar flag, so the page must be reachable when the
 * view is built. buildMenuData walks the first child element. A childless first child yields a
 * single onclick entry; otherwise it yields a list of top-level entries, each with one level of
 * sub-entries.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

import java.util.ArrayList;

public class MenuBarView extends View {
	public MainMenuData onclick;
	
	public boolean show_;
	
	public MenuBarView(Element pElem){
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	public void setPropertiesFromAttributes(){
		AttributeSet pAttrSet = getAttributes();
		
		// Defaults to false when the attribute is absent.
		show_ = pAttrSet.getAttribute_Bool(HtmlConst.attrIdToName(311), false);
		getPage().showMenubar = show_;
	}
	
	public boolean isShow(){
		return show_;
	}
	
	public ArrayList<MainMenuData> buildMenuData() {
		Element elem = pElement_.getElement(0);

		// No first child means there is no menu data at all.
		if (elem == null)
			return null;

		AttributeSet pAttrSet;
		ArrayList<MainMenuData> flist = null;

		// In this case the entry is stored in onclick with null value and caption, and the method
		// returns null, so callers that get null should check onclick.
		if (elem.getElement(0) == null) {
			pAttrSet = elem.attributes;
			onclick = new MainMenuData(pAttrSet.getAttribute_Str(HtmlConst
					.attrIdToName(219), ""), pAttrSet.getAttribute_Str(
					HtmlConst.attrIdToName(234), ""), null, null);
		} else {
			flist = new ArrayList<MainMenuData>();
			ArrayList<Element> menuEl = elem.childElements;
			Element opt;
			Element optSub;
			MainMenuData data;
			MainMenuData dataSub;
			ArrayList<Element> menuElSub;
			int cnt = menuEl.size();
			int childCnt = 0;
			for (int i = 0; i < cnt; i++) {
				opt = menuEl.get(i);
				pAttrSet = opt.attributes;

				data = new MainMenuData(pAttrSet.getAttribute_Str(HtmlConst
						.attrIdToName(219), ""), pAttrSet.getAttribute_Str(
						HtmlConst.attrIdToName(234), ""), pAttrSet
						.getAttribute_Str(HtmlConst.attrIdToName(201),
								""), pAttrSet.getAttribute_Str(HtmlConst
						.attrIdToName(233), ""));
				// Only one level of sub-entries is read; children of sub-entries are ignored.
				childCnt = opt.childElements.size();
				if (childCnt > 0) {
					data.subMenuDatas = new ArrayList<MainMenuData>();

					menuElSub = opt.childElements;
					for (int j = 0; j < childCnt; j++) {
						optSub = menuElSub.get(j);
						pAttrSet = optSub.attributes;
						dataSub = new MainMenuData(pAttrSet.getAttribute_Str(
								HtmlConst.attrIdToName(219), ""),
								pAttrSet.getAttribute_Str(HtmlConst
										.attrIdToName(234), ""),
								pAttrSet.getAttribute_Str(HtmlConst
										.attrIdToName(201), ""),
								pAttrSet.getAttribute_Str(HtmlConst
										.attrIdToName(233), ""));
						data.subMenuDatas.add(dataSub);
					}
				}
				flist.add(data);
			}
		}

		return flist;
	}

	public static class MainMenuData {
		public String onclick_;
		public String target_;
		public String value_;
		public String caption_;
		public ArrayList<MainMenuData> subMenuDatas;

		/**
		 * The attribute with id 201 is passed as value and the one with id 233 as caption,
		 * matching this parameter order.
		 */
		public MainMenuData(String onclick, String target, String value,
				String caption) {
			onclick_ = onclick;
			target_ = target;
			value_ = value;
			caption_ = caption;
		}
	}
}
