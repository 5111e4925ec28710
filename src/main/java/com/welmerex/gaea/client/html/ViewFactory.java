/*
 * Maps a parsed element to the view object that renders it, choosing by the element's numeric tag
 * id and, for a few ids, by an attribute value. Callers get a new View built from the element, or
 * null when the id or type has no view here, so every caller must handle a null result. Attribute
 * names are looked up through HtmlConst.attrIdToName, the same way the page classes read
 * attributes.
 */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.BRView;
import com.welmerex.gaea.client.html.view.BaseURLView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BluetoothScanView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BrowserView;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.CanvasView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.ESelectView;
import com.welmerex.gaea.client.html.view.FileSetView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.GmapView;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.html.view.HDivView;
import com.welmerex.gaea.client.html.view.HRuleView;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.HlayoutView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.InputTextView;
import com.welmerex.gaea.client.html.view.JiuGongView;
import com.welmerex.gaea.client.html.view.LabelView;
import com.welmerex.gaea.client.html.view.ListItemView;
import com.welmerex.gaea.client.html.view.ListView;
import com.welmerex.gaea.client.html.view.MarqueeView;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.MenuItemView;
import com.welmerex.gaea.client.html.view.MenuView;
import com.welmerex.gaea.client.html.view.MetaView;
import com.welmerex.gaea.client.html.view.NewTreeView;
import com.welmerex.gaea.client.html.view.OptionView;
import com.welmerex.gaea.client.html.view.PageBarView;
import com.welmerex.gaea.client.html.view.PageBarpreview;
import com.welmerex.gaea.client.html.view.ParagraphView;
import com.welmerex.gaea.client.html.view.Preview;
import com.welmerex.gaea.client.html.view.PrinterView;
import com.welmerex.gaea.client.html.view.PushView;
import com.welmerex.gaea.client.html.view.RadioButtonView;
import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.SlidingContainerView;
import com.welmerex.gaea.client.html.view.SlidingItemView;
import com.welmerex.gaea.client.html.view.SwitchAppView;
import com.welmerex.gaea.client.html.view.TabHostView;
import com.welmerex.gaea.client.html.view.TabWidgetView;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.TaskBarView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.TitleView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.TreeMenuView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.VlayoutView;
import com.welmerex.gaea.client.html.view.bi.ColumnChartPreviewView;
import com.welmerex.gaea.client.html.view.bi.ColumnchartView;
import com.welmerex.gaea.client.html.view.bi.CurveChartPreviewView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.html.view.bi.PieChartView;

public class ViewFactory {
	/**
	 * elem must be non-null. The switch has no default branch, so any tag id not listed falls
	 * through to the null returned at the end.
	 */
	public static View create(Element elem){
		switch(elem.getTagId()){
		case 3:
			return new BodyView(elem);
		//vlayout组件
		case 95:
			return new VlayoutView(elem);
		//hlayout组件
		case 96:
			return new HlayoutView(elem);
		case 10:
			return new FormView(elem);
		// Ids 1, 2, 11, 42 and 43 all give BlockView, ids 8 and 9 both give TdView, and ids 69 and
		// 70 both give JiuGongView.
		case 1:
			return new BlockView(elem);
		case 2:
			return new BlockView(elem);
		case 42:
			return new BlockView(elem);
		case 43:
			return new BlockView(elem);
		case 12:
			return new MenuBarView(elem);
		case 13:
			return new TaskBarView(elem);
		case 16:
			return new TabHostView(elem);
		case 17:
			return new TabWidgetView(elem);
		case 18:
			return new PushView(elem);
		//多层菜单
		case 72:
			return new TreeMenuView(elem);
		case 21:
			return new ParagraphView(elem);
		case 6:
			return new TableView(elem);
		case 7:
			return new TrView(elem);		
		case 8:
            return new TdView(elem);
        case 9:
			return new TdView(elem);
		case 59:
			return new PageBarView(elem);
		case 55:
			return new SelectView(elem);
		case 56:
			return new ESelectView(elem);
		case 54:
			return new OptionView(elem);
		case 57:
			return new TextAreaView(elem);
		case 53:
			return new HRuleView(elem);
		case 11:
			return new BlockView(elem);
		case 60:{
			// src is lower-cased before the suffix test, so "PIC.GIF" also gives GifImgView. A
			// missing attribute gives ImgView.
			String src = elem.attributes.getAttribute(HtmlConst.attrIdToName(253));
			if(src!=null){
				src = src.toLowerCase();
			}
			if(src!=null && src.endsWith(".gif")){
				return new GifImgView(elem);
			}else{
				return new ImgView(elem);
			}
		}
		case 51: {
			// A missing type counts as "text". Lower-casing makes matching case-insensitive, e.g.
			// "Password" gives InputTextView and "SUBMIT" gives ButtonView. An unrecognized type
			// returns null instead of falling back to a text field.
			String type = elem.attributes.getAttribute(HtmlConst.attrIdToName(204));
			if (type==null) {
				type = "text";
			}
			type = type.toLowerCase();
			if (type.equals("text") || type.equals("password")) {
				return new InputTextView(elem);
			} else if (type.equals("button")||type.equals("reset")||type.equals("submit")) {
				return new ButtonView(elem);
			} else if (type.equals("checkbox")) {
				return new CheckBoxView(elem);
			} else if (type.equals("radio")){
				return new RadioButtonView(elem);
			} else if (type.equals("hidden")) {
				return new HiddenView(elem);
			} else if (type.equals("file")) {
				return new InputFileView(elem);
			} else if (type.equals("camera")){
				return new CameraView(elem);
			}else if (type.equals("autocompletetext")){
				return new AutoCompleteTextView(elem);
			} else if (type.equals("hwscandecode")) {
				// BluetoothScanView is reached both by this input type and by tag id 97.
				return new BluetoothScanView(elem);
			} else if (type.equals("decode")) {
				return new DecodeView(elem);
			} else {
				return null;
			}
		}
		case 52:{
			// The default is "text" here too, but only date and time have views, so a missing or
			// "text" type yields null.
			String type = elem.attributes.getAttribute(HtmlConst.attrIdToName(204));
			if (type==null) {
				type = "text";
			}
			type = type.toLowerCase();
			if (type.equals("date")) {
				return new DateView(elem);
			}else if (type.equals("time")) {
				return new TimeView(elem);
			}else{
				return null;
			}
		}
	    
	    case 61:
				return new Preview(elem);
		case 62:
			return new ListItemView(elem);
		case 100:
			return new ListView(elem);
		case 63:
			return new MarqueeView(elem);
		case 64:
			return new MenuView(elem);
		case 81:
			return new MenuItemView(elem);
		case 97:
			return new BluetoothScanView(elem);
		case 67:
			return new GpsView(elem);
		case 68:
			return new HandSignView(elem);
		case 69:
			return new JiuGongView(elem);
		case 70:
			return new JiuGongView(elem);
		//tree 组件
		case 71:
			return new NewTreeView(elem);
		case 73:
			return new FileSetView(elem);
		case 75:
				return new RecordView(elem);
		case 76:
			// A ContextMenuView is constructed but not returned, so callers get null for this id.
			new ContextMenuView(elem);
			return null;
		case 77:
			return new TitleView(elem);
		case 78:
			return new BaseURLView(elem);
		case 79:
			return new MetaView(elem);
		case 83:{
			return new LabelView(elem);
		}
		case 84:
			return new BRView(elem);
		case 85:
			// Id 85 is given no view on purpose in the switch.
			return null;
		case 4:
			return new DivView(elem);
			
		// Id 80 reuses ButtonView without reading any type attribute, unlike input id 51.
		case 80:
			return new ButtonView(elem);
		case 90:
			return new SwitchAppView(elem);
		case 91:
			return new CanvasView(elem);	
		case 152:
			return new BrowserView(elem);
		//hdiv组件	
		case 5:
			return new HDivView(elem);
		//相册
		case 153:
			return new AlbumView(elem);
		case 155:
			return new SlidingContainerView(elem);
		case 156:
			return new SlidingItemView(elem);
		//打印
		case 94:
			return new PrinterView(elem);
		//地图
		case 154:
			return new GmapView(elem);
		//PAGEBAR预览
		case 371:
			return new PageBarpreview(elem);
			
		// The chart type is read from the same attribute (id 204) as input types, and a missing or
		// empty value means pie chart. For column and curve charts, the presence of attribute 520
		// with any value, even empty, selects the preview view.
		case 93:{
			String type = elem.attributes.getAttribute(HtmlConst.attrIdToName(204));
			if(type==null || type.length()==0 || "piechart".equalsIgnoreCase(type)){
				return new PieChartView(elem);
			}else if(type.equalsIgnoreCase("columnchart")){
				String isPreview = elem.attributes.getAttribute(HtmlConst.attrIdToName(520));
				if(isPreview!=null){
					return new ColumnChartPreviewView(elem);
				}else{
					return new ColumnchartView(elem);
				}
			}else if(type.equalsIgnoreCase("curvechart")){
				String isPreview = elem.attributes.getAttribute(HtmlConst.attrIdToName(520));
				if(isPreview!=null){
					return new CurveChartPreviewView(elem);
				}else{
					return new CurveChartView(elem);
				}
			}
		}
		}
		
		// A chart element with any other type, e.g. "barchart", drops out of the if chain and the
		// switch and reaches this null, as every unlisted tag id does.
		return null;
		
	}
}
