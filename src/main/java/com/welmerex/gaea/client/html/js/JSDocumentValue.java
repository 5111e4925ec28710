/*
 * Presents an HtmlDocument to Rhino scripts as a document object: under Rhino's naming convention
 * the jsGet_ methods become read-only script properties and the jsFunction_ methods become script
 * functions. setDocument must run first, because it stores the document and builds the cache
 * wrapper that the title, cache and lookup members read. The three lookups ask the document's
 * HtmlPage for matching View objects. They switch on each view's numeric tag type, and for some
 * tags on its Java class or an attribute value, to create a fresh script wrapper through the
 * page's own script context and global scope. Each wrapper is bound to its view with setView and
 * handed back. createElement builds option and photo wrappers around newly made model objects, and
 * release frees the cache wrapper.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.BluetoothScanView;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.InputTextView;
import com.welmerex.gaea.client.html.view.RadioButtonView;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * State is per document: one HtmlDocument and one cache wrapper, both set by setDocument. The
 * lookup functions keep nothing between calls, so every call builds new wrapper objects.
 */
public class JSDocumentValue extends ScriptableObject {
	private static final long serialVersionUID = -8107877883973272840L;

	private String body;

	private String cookie;

	private String url;

	/**
	 * Script object returned by the cache property. It is created in setDocument from the script
	 * class named JSCacheValue and bound to the document's page, and release sets it to null.
	 */
	private JSCacheValue cache_;

	/**
	 * Document whose page backs every lookup and the title property; it is null until setDocument
	 * runs, and those members depend on it.
	 */
	private HtmlDocument document_;

	public String jsGet_body() {
		return body;
	}

	public String jsGet_cookie() {
		return cookie;
	}

	/**
	 * Computed on each read from the current page's name rather than kept in a field.
	 */
	public String jsGet_title() {
		return document_.getPage().getName();
	}

	public String jsGet_url() {
		return url;
	}

	/**
	 * Returns the wrapper built in setDocument, or null after release.
	 */
	public Object jsGet_cache() {
		return cache_;
	}

	/**
	 * Fixed name, the same string that toString returns.
	 */
	public String jsGet_objName() {
		return "document";
	}

	/**
	 * The cache wrapper is created through Context.getCurrentContext(), so this must be called on
	 * a thread that has entered a Rhino Context. parent becomes the new object's scope, where the
	 * JSCacheValue constructor is looked up. The wrapper is bound to the page the document holds
	 * at the moment of this call.
	 */
	public void setDocument(HtmlDocument document, Scriptable parent) {
		document_ = document;
		cache_ = (JSCacheValue) Context.getCurrentContext().newObject(parent,
				"JSCacheValue", new Object[0]);
		cache_.setValue(document_.getPage());
	}

	/**
	 * Returns the script wrapper for the view whose id matches. It returns null when the document
	 * has no page, when no view has that id, or when the view's tag type, or its Java class within
	 * a shared tag type, has no case below. Nothing is cached: every call creates a new wrapper,
	 * so two lookups of the same id give two distinct script objects bound to the same view.
	 */
	public Object jsFunction_getElementById(String id) {
		int tagId;
		HtmlPage page = document_.getPage();
		Scriptable gpsObj = null;
		// A document without a page answers every id with null instead of failing.
		if (page == null) {
			return gpsObj;
		}
		View view = page.getElementById(id);
		if (view == null) {
			return gpsObj;
		}
		// For most views the tag type alone chooses the wrapper; only tag types 51 and 52 look
		// further at the Java class.
		tagId = view.getTagType();
		// Each case creates its wrapper with page.js_'s context in page.js_'s global scope, not
		// the parent given to setDocument. It then casts the wrapper to the Java type that the
		// named script class must produce, so a name registered with a different class would raise
		// ClassCastException at the cast.
		switch (tagId) {
		// Tag type 51 is shared by several view classes, so the wrapper is picked by instanceof in
		// this order and the first match wins. A view of none of these classes reaches the break
		// after the chain with gpsObj still null.
		case 51:
			if (view instanceof InputTextView) {
				JSCtrlValue inputTextObj = (JSCtrlValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"JSInputTextValue", new Object[0]);
				inputTextObj.setView(view);
				gpsObj = inputTextObj;
				break;
			} else if (view instanceof ButtonView) {
				JSCtrlValue jsbutton = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSButtonValue",
								new Object[0]);
				jsbutton.setView(view);
				gpsObj = jsbutton;
				break;
			} else if (view instanceof RadioButtonView) {
				JSCtrlValue radioButtonObj = (JSCtrlValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"JSRadioButtonValue", new Object[0]);
				radioButtonObj.setView(view);
				gpsObj = radioButtonObj;
				break;
			} else if (view instanceof CheckBoxView) {
				JSCtrlValue checkBoxObj = (JSCtrlValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"JSCheckBoxValue", new Object[0]);
				checkBoxObj.setView(view);
				gpsObj = checkBoxObj;
				break;
			} else if (view instanceof HiddenView) {
				JSCtrlValue hiddenObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSHiddenValue",
								new Object[0]);
				hiddenObj.setView(view);
				gpsObj = hiddenObj;
				break;
			} else if (view instanceof CameraView) {
				JSCtrlValue cameraObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSCameraValue",
								new Object[0]);
				cameraObj.setView(view);
				gpsObj = cameraObj;
				break;
			} else if (view instanceof InputFileView) {
				JSCtrlValue fileObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSInputFileValue", new Object[0]);
				fileObj.setView(view);
				gpsObj = fileObj;
				break;
			} else if (view instanceof AutoCompleteTextView) {
				JSCtrlValue autoCompleteTextObj = (JSCtrlValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"JSAutocompleteTextValue", new Object[0]);
				autoCompleteTextObj.setView(view);
				gpsObj = autoCompleteTextObj;
				break;
			}else if (view instanceof DecodeView) {
				JSCtrlValue browserObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"Decode", new Object[0]);
				browserObj.setView(view);
				gpsObj = browserObj;
				break;
			} else if (view instanceof BluetoothScanView) {
				JSCtrlValue browserObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSHwDecodeValue",
								new Object[0]);
				browserObj.setView(view);
				gpsObj = browserObj;
				break;
			}
			break;
		// Tag type 52 is split by class in the same way: DateView or TimeView each get a wrapper,
		// and any other class yields null.
		case 52:
			if (view instanceof DateView) {
				JSCtrlValue dateObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSDateViewValue", new Object[0]);
				dateObj.setView(view);
				gpsObj = dateObj;
				break;
			} else if (view instanceof TimeView) {
				JSCtrlValue timeObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTimeValue",
								new Object[0]);
				timeObj.setView(view);
				gpsObj = timeObj;
				break;
			}
			break;
		case 14:
			JSCtrlValue collapseObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(),
							"JSCollapseValue", new Object[0]);
			collapseObj.setView(view);
			gpsObj = collapseObj;
			break;
		case 16:
			JSCtrlValue tabObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTabValue",
							new Object[0]);
			tabObj.setView(view);
			gpsObj = tabObj;
			break;
		case 10:
			JSCtrlValue formObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSFormValue",
							new Object[0]);
			formObj.setView(view);
			gpsObj = formObj;
			break;
		case 60:
			JSCtrlValue imgObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSImgValue",
							new Object[0]);
			imgObj.setView(view);
			gpsObj = imgObj;
			break;
		case 83:
			JSCtrlValue txtObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSAnchorValue",
							new Object[0]);
			txtObj.setView(view);
			gpsObj = txtObj;
			break;
		// Tag types 155, 156, 4 and 5 are the only cases here whose wrapper also receives the page
		// through setValue, in addition to the view.
		case 155:
			JSCtrlValue slidingContainerObj = (JSCtrlValue) page.js_
			.getContext().newObject(page.js_.getGlobalObj(),
					"JSSlidingContainerValue", new Object[0]);
			slidingContainerObj.setView(view);
			slidingContainerObj.setValue(page);
			gpsObj = slidingContainerObj;
			break;
		case 156:
			JSCtrlValue slidingItemObj = (JSCtrlValue) page.js_
			.getContext().newObject(page.js_.getGlobalObj(),
					"JSSlidingItemValue", new Object[0]);
			slidingItemObj.setView(view);
			slidingItemObj.setValue(page);
			gpsObj = slidingItemObj;
			break;		
		case 4:
			JSCtrlValue divObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSDivValue",
							new Object[0]);
			divObj.setView(view);
			divObj.setValue(page);
			gpsObj = divObj;
			break;
		case 5:
			JSCtrlValue hdivObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSHdivValue",
							new Object[0]);
			hdivObj.setView(view);
			hdivObj.setValue(page);
			gpsObj = hdivObj;
			break;
		case 55:
			JSCtrlValue selectObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSSelectValue",
							new Object[0]);
			selectObj.setView(view);
			gpsObj = selectObj;
			break;
		// Table, row and cell wrappers are cast to their own classes rather than to JSCtrlValue.
		// The row and cell wrappers are created from the script classes named TableRow and
		// TableCell, which must yield JSTableRowValue and JSTableCellValue.
		case 6:
			JSTableValue tableObj = (JSTableValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTableValue",
							new Object[0]);
			tableObj.setView(view);
			gpsObj = tableObj;
			break;
		case 7:
			JSTableRowValue tableRowObj = (JSTableRowValue) page.js_
					.getContext().newObject(page.js_.getGlobalObj(),
							"TableRow", new Object[0]);
			tableRowObj.setView(view);
			gpsObj = tableRowObj;
			break;
		case 8:
			JSTableCellValue tableCellObj = (JSTableCellValue) page.js_
					.getContext().newObject(page.js_.getGlobalObj(),
							"TableCell", new Object[0]);
			tableCellObj.setView(view);
			gpsObj = tableCellObj;
			break;
		case 63:
			JSCtrlValue marqueeObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(),
							"JSMarqueeValue", new Object[0]);
			marqueeObj.setView(view);
			gpsObj = marqueeObj;
			break;
		case 62:
			JSCtrlValue listItemObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(),
							"JSListItemValue", new Object[0]);
			listItemObj.setView(view);
			gpsObj = listItemObj;
			break;
		// The Gps object is created with the two-argument newObject, so it gets no constructor
		// arguments and no view is bound to it. Each lookup returns a new, independent Gps object.
		case 67:
			gpsObj = page.js_.getContext().newObject(page.js_.getGlobalObj(),
					"Gps");
			break;
		case 57:
			JSCtrlValue textAreaObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(),
							"JSTextAreaValue", new Object[0]);
			textAreaObj.setView(view);
			gpsObj = textAreaObj;
			break;
		case 71:
			JSCtrlValue treeObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTreeValue",
							new Object[0]);
			treeObj.setView(view);
			gpsObj = treeObj;
			break;
		case 72:
			JSCtrlValue treeMenuObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTreeMenuValue",
							new Object[0]);
			treeMenuObj.setView(view);
			gpsObj = treeMenuObj;
			break;
		case 91:
			JSCtrlValue canvasObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSCanvasValue",
							new Object[0]);
			canvasObj.setView(view);
			gpsObj = canvasObj;
			break;
		case 68:
			JSCtrlValue handSignObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(),
							"JSHandSignValue", new Object[0]);
			handSignObj.setView(view);
			gpsObj = handSignObj;
			break;
		case 73:
			JSCtrlValue fileSetObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSFileSetValue",
							new Object[0]);
			fileSetObj.setView(view);
			gpsObj = fileSetObj;
			break;
		// Tag type 80 also maps to JSButtonValue. It is created here without an argument array,
		// which Rhino treats as an empty one.
		case 80:
			JSCtrlValue jsbutton = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSButtonValue");
			jsbutton.setView(view);
			gpsObj = jsbutton;
			break;
		case 152:
			JSCtrlValue browserObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSBrowserValue",
							new Object[0]);
			browserObj.setView(view);
			gpsObj = browserObj;
			break;
		// The body wrapper is the only one here that receives the view as a construction argument;
		// setView is still called on it afterwards.
		case 3:
			JSCtrlValue bodyObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSBodyValue",
							new Object[]{view});
			bodyObj.setView(view);
			gpsObj = bodyObj;
			break;
		case 153:
			JSAlbumValue albumObj = (JSAlbumValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSAlbumValue",
							new Object[0]);
			albumObj.setView(view);
			gpsObj = albumObj;
			break;
		case 94:
			JSCtrlValue printerObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSPrinterValue",
							new Object[0]);
			printerObj.setView(view);
			gpsObj = printerObj;
			break;
		}
		return gpsObj;
	}

	/**
	 * Builds a Rhino array holding a wrapper for each view the page reports under this name, in
	 * the page's order. It requires the document to have a page. Tag types 3, 6, 7, 8, 94, 152 and
	 * 156 have no case here, and within tag type 51 only seven view classes are mapped. Views it
	 * cannot map are left out, so the array can be shorter than the match list. For example, three
	 * matches of which one is a table give a two-element array.
	 */
	public Object jsFunction_getElementsByName(String name) {
		int type;
		HtmlPage page = document_.getPage();
		ArrayList<View> list = null;
		list = page.getElementsByName(name);
		// Collects the wrappers as Scriptable so the Gps objects, which are not cast to
		// JSCtrlValue, fit alongside the others.
		ArrayList<Scriptable> results = new ArrayList<Scriptable>(0);
		// No matches, whether reported as null or as an empty list, still produce an empty script
		// array rather than null.
		if (list == null || list.size() == 0) {
			return page.js_.getContext().newArray(page.js_.getGlobalObj(),
					results.toArray());
		}
		int size = list.size();
		// Each iteration appends at most one wrapper, so element order follows the page's list.
		for (int i = 0; i < size; i++) {
			View view = list.get(i);
			type = view.getTagType();
			switch (type) {
			case 51:
				// A break inside an if leaves the switch, just as the break after the chain does.
				// A tag-51 view of any other class adds nothing.
				if (view instanceof InputTextView) {
					JSCtrlValue inputTextObj = (JSCtrlValue) page.js_
							.getContext().newObject(page.js_.getGlobalObj(),
									"JSInputTextValue", new Object[0]);
					inputTextObj.setView(view);
					results.add(inputTextObj);
					break;
				} else if (view instanceof ButtonView) {
					JSCtrlValue jsbutton = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSButtonValue", new Object[0]);
					jsbutton.setView(view);
					results.add(jsbutton);
					break;
				} else if (view instanceof RadioButtonView) {
					JSCtrlValue radioButtonObj = (JSCtrlValue) page.js_
							.getContext().newObject(page.js_.getGlobalObj(),
									"JSRadioButtonValue", new Object[0]);
					radioButtonObj.setView(view);
					results.add(radioButtonObj);
					break;
				} else if (view instanceof CheckBoxView) {
					JSCtrlValue checkBoxObj = (JSCtrlValue) page.js_
							.getContext().newObject(page.js_.getGlobalObj(),
									"JSCheckBoxValue", new Object[0]);
					checkBoxObj.setView(view);
					results.add(checkBoxObj);
					break;
				} else if (view instanceof HiddenView) {
					JSCtrlValue hiddenObj = (JSCtrlValue) page.js_
							.getContext().newObject(page.js_.getGlobalObj(),
									"JSHiddenValue", new Object[0]);
					hiddenObj.setView(view);
					results.add(hiddenObj);
					break;
				} else if (view instanceof CameraView) {
					JSCtrlValue cameraObj = (JSCtrlValue) page.js_
							.getContext().newObject(page.js_.getGlobalObj(),
									"JSCameraValue", new Object[0]);
					cameraObj.setView(view);
					results.add(cameraObj);
					break;
				} else if (view instanceof InputFileView) {
					JSCtrlValue fileObj = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSInputFileValue", new Object[0]);
					fileObj.setView(view);
					results.add(fileObj);
				}
				break;
			case 52:
				if (view instanceof DateView) {
					JSCtrlValue dateObj = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSDateViewValue", new Object[0]);
					dateObj.setView(view);
					results.add(dateObj);
					break;
				} else if (view instanceof TimeView) {
					JSCtrlValue timeObj = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSTimeValue", new Object[0]);
					timeObj.setView(view);
					results.add(timeObj);
				}
				break;
			case 14:
				JSCtrlValue collapseObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSCollapseValue", new Object[0]);
				collapseObj.setView(view);
				results.add(collapseObj);
				break;
			case 16:
				JSCtrlValue tabObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTabValue",
								new Object[0]);
				tabObj.setView(view);
				results.add(tabObj);
				break;
			case 10:
				JSCtrlValue formObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSFormValue",
								new Object[0]);
				formObj.setView(view);
				results.add(formObj);
				break;
			case 60:
				JSCtrlValue imgObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSImgValue",
								new Object[0]);
				imgObj.setView(view);
				results.add(imgObj);
				break;
			case 83:
				JSCtrlValue txtObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSAnchorValue",
								new Object[0]);
				txtObj.setView(view);
				results.add(txtObj);
				break;
			// Unlike in getElementById, this sliding-container wrapper and the div and hdiv
			// wrappers below are not given the page through setValue.
			case 155:
				JSCtrlValue slidingContainerObj = (JSCtrlValue) page.js_
				.getContext().newObject(page.js_.getGlobalObj(),
						"JSSlidingContainerValue", new Object[0]);
				slidingContainerObj.setView(view);				
				results.add(slidingContainerObj);
				break;	
			case 4:
				JSCtrlValue divObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSDivValue",
								new Object[0]);
				divObj.setView(view);
				results.add(divObj);
				break;
			case 5:
				JSCtrlValue hdivObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSHdivValue",
								new Object[0]);
				hdivObj.setView(view);
				results.add(hdivObj);
				break;
			case 55:
				JSCtrlValue selectObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSSelectValue",
								new Object[0]);
				selectObj.setView(view);
				results.add(selectObj);
				break;
			case 63:
				JSCtrlValue marqueeObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSMarqueeValue", new Object[0]);
				marqueeObj.setView(view);
				results.add(marqueeObj);
				break;
			case 62:
				JSCtrlValue listItemObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSListItemValue", new Object[0]);
				listItemObj.setView(view);
				results.add(listItemObj);
				break;
			// Each tag-67 match adds a fresh Gps object that has no view bound.
			case 67:
				Scriptable gpsObj = page.js_.getContext().newObject(
						page.js_.getGlobalObj(), "Gps");
				results.add(gpsObj);
				break;
			case 57:
				JSCtrlValue textAreaObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSTextAreaValue", new Object[0]);
				textAreaObj.setView(view);
				results.add(textAreaObj);
				break;
			case 71:
				JSCtrlValue treeObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTreeValue",
								new Object[0]);
				treeObj.setView(view);
				results.add(treeObj);
				break;
			case 72:
				JSCtrlValue treeMenuObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTreeMenuValue",
								new Object[0]);
				treeMenuObj.setView(view);
				results.add(treeMenuObj);
				break;
			case 91:
				JSCtrlValue canvasObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSCanvasValue",
								new Object[0]);
				canvasObj.setView(view);
				results.add(canvasObj);
				break;
			case 68:
				JSCtrlValue handSignObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSHandSignValue", new Object[0]);
				handSignObj.setView(view);
				results.add(handSignObj);
				break;
			case 73:
				JSCtrlValue fileSetObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSFileSetValue",
								new Object[0]);
				fileSetObj.setView(view);
				results.add(fileSetObj);
				break;
			case 80:
				JSCtrlValue jsbutton = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSButtonValue",
								new Object[0]);
				jsbutton.setView(view);
				results.add(jsbutton);
				break;
			case 153:
				JSAlbumValue albumObj = (JSAlbumValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSAlbumValue",
								new Object[0]);
				albumObj.setView(view);
				results.add(albumObj);
				break;
			}// switch

		}
		// toArray copies the collected wrappers into an Object[], which newArray turns into a
		// script array scoped to the page's global object.
		return page.js_.getContext().newArray(page.js_.getGlobalObj(),
				results.toArray());
	}// function

	/**
	 * Follows the same steps as getElementsByName, but the page's tag-name query supplies the
	 * views. Tag types 51 and 52 are split by an attribute value instead of by Java class. Tag
	 * types 3, 6, 7, 8, 94, 152, 155 and 156 have no case here and are skipped.
	 */
	public Object jsFunction_getElementsByTagName(String tagName) {
		String type;
		int tagType;
		HtmlPage page = document_.getPage();
		ArrayList<View> list = null;
		// getElmentsByTagName is the page's method name as it stands. The tag name is passed on
		// unchanged, without lowercasing here.
		list = page.getElmentsByTagName(tagName);
		ArrayList<Scriptable> results = new ArrayList<Scriptable>(0);
		// An empty or missing match list yields an empty script array.
		if (list == null || list.size() <= 0) {
			return page.js_.getContext().newArray(page.js_.getGlobalObj(),
					results.toArray());
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			View view = list.get(i);
			tagType = view.getTagType();
			switch (tagType) {
			// The attribute named by HtmlConst.attrIdToName(204) picks the wrapper. If a tag-51
			// view lacks this attribute, the whole call returns undefined at once, dropping any
			// wrappers already collected for earlier views.
			case 51:
				type = view.getAttributes().getAttribute(
						HtmlConst.attrIdToName(204));
				if (type == null) {
					return Context.getUndefinedValue();
				}
				// Lowercased so that, for example, a value of Submit matches submit and yields a
				// JSButtonValue.
				type = type.toLowerCase();
				JSCtrlValue jsCtrlValue;
				if (type.equals("text") || type.equals("password")) {
					jsCtrlValue = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSInputTextValue", new Object[0]);
				} else if (type.equals("button") || type.equals("reset")
						|| type.equals("submit")) {
					jsCtrlValue = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSButtonValue", new Object[0]);
				} else if (type.equals("radio")) {
					jsCtrlValue = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSRadioButtonValue", new Object[0]);
				} else if (type.equals("checkbox")) {
					jsCtrlValue = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSCheckBoxValue", new Object[0]);
				} else if (type.equals("hidden")) {
					jsCtrlValue = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSHiddenValue", new Object[0]);
				} else if (type.equals("camera")) {
					jsCtrlValue = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSCameraValue", new Object[0]);
				} else if (type.equals("file")) {
					jsCtrlValue = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSInputFileValue", new Object[0]);
				} else {
					// A value outside the listed ones leaves the switch before setView and add, so
					// the view is skipped. jsCtrlValue is used only on the paths that assigned it.
					break;
				}
				jsCtrlValue.setView(view);
				results.add(jsCtrlValue);
				break;
			// Here the attribute value is compared without lowercasing, so only exactly date or
			// time produce a wrapper; any other value adds nothing.
			case 52:
				type = view.getAttributes().getAttribute(
						HtmlConst.attrIdToName(204));
				if (type.equals("date")) {
					JSCtrlValue dateObj = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSDateViewValue", new Object[0]);
					dateObj.setView(view);
					results.add(dateObj);
				} else if (type.equals("time")) {
					JSCtrlValue timeObj = (JSCtrlValue) page.js_.getContext()
							.newObject(page.js_.getGlobalObj(),
									"JSTimeValue", new Object[0]);
					timeObj.setView(view);
					results.add(timeObj);
				}
				break;
			case 14:
				JSCtrlValue collapseObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSCollapseValue", new Object[0]);
				collapseObj.setView(view);
				results.add(collapseObj);
				break;
			case 16:
				JSCtrlValue tabObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTabValue",
								new Object[0]);
				tabObj.setView(view);
				results.add(tabObj);
				break;
			case 10:
				JSCtrlValue formObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSFormValue",
								new Object[0]);
				formObj.setView(view);
				results.add(formObj);
				break;
			case 60:
				JSCtrlValue imgObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSImgValue",
								new Object[0]);
				imgObj.setView(view);
				results.add(imgObj);
				break;
			case 83:
				JSCtrlValue txtObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSAnchorValue",
								new Object[0]);
				txtObj.setView(view);
				results.add(txtObj);
				break;
			case 4:
				JSCtrlValue divObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSDivValue",
								new Object[0]);
				divObj.setView(view);
				results.add(divObj);
				break;
			case 5:
				JSCtrlValue hdivObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSHdivValue",
								new Object[0]);
				hdivObj.setView(view);
				results.add(hdivObj);
				break;
			case 55:
				JSCtrlValue selectObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSSelectValue",
								new Object[0]);
				selectObj.setView(view);
				results.add(selectObj);
				break;
			case 63:
				JSCtrlValue marqueeObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSMarqueeValue",
								new Object[0]);
				marqueeObj.setView(view);
				results.add(marqueeObj);
				break;
			case 62:
				JSCtrlValue listItemObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSListItemValue",
								new Object[0]);
				listItemObj.setView(view);
				results.add(listItemObj);
				break;
			// As in the other lookups, tag type 67 gives a new Gps object with no view attached.
			case 67:
				Scriptable gpsObj = page.js_.getContext().newObject(
						page.js_.getGlobalObj(), "Gps");
				results.add(gpsObj);
				break;
			case 57:
				JSCtrlValue textAreaObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTextAreaValue",
								new Object[0]);
				textAreaObj.setView(view);
				results.add(textAreaObj);
				break;
			case 71:
				JSCtrlValue treeObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTreeValue",
								new Object[0]);
				treeObj.setView(view);
				results.add(treeObj);
				break;
			case 72:
				JSCtrlValue treeMenuObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTreeMenuValue",
								new Object[0]);
				treeMenuObj.setView(view);
				results.add(treeMenuObj);
				break;
			case 91:
				JSCtrlValue canvasObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSCanvasValue",
								new Object[0]);
				canvasObj.setView(view);
				results.add(canvasObj);
				break;
			case 68:
				JSCtrlValue handSignObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(),
								"JSHandSignValue", new Object[0]);
				handSignObj.setView(view);
				results.add(handSignObj);
				break;
			case 73:
				JSCtrlValue fileSetObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSFileSetValue",
								new Object[0]);
				fileSetObj.setView(view);
				results.add(fileSetObj);
				break;
			case 80:
				JSCtrlValue jsbutton = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSButtonValue",
								new Object[0]);
				jsbutton.setView(view);
				results.add(jsbutton);
				break;
			case 153:
				JSAlbumValue albumObj = (JSAlbumValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSAlbumValue",
								new Object[0]);
				albumObj.setView(view);
				results.add(albumObj);
				break;
			}
		}
		// Returns the collected wrappers as a script array in the page's global scope.
		return page.js_.getContext().newArray(page.js_.getGlobalObj(),
				results.toArray());
	}

	/**
	 * Lowercases the name, so Option and OPTION behave alike. Only option and photo produce an
	 * object; every other name returns null. The option and photo wrappers come from the static
	 * JScript.js_context_ and the page's glob_ field, not from the getContext() and getGlobalObj()
	 * accessors used by the lookups. Each wrapper is bound to a newly constructed model object.
	 */
	public Object jsFunction_createElement(String name) {
		JSCtrlValue value = null;
		HtmlPage page = document_.getPage();
		String lowerName = name.toLowerCase();
		// A new Option model is wrapped by a JSOptionValue and attached through setOption.
		if (lowerName.equals("option")) {
			Option option = new Option();
			JSOptionValue jsOption = (JSOptionValue) JScript.js_context_
					.newObject(page.js_.glob_, "JSOptionValue", new Object[0]);
			jsOption.setOption(option);
			value = jsOption;
		} else if (lowerName.equals("photo")) {
			// The Photo model goes into a wrapper made from the script class named Photo, which
			// must yield a JSPhotoValue. It is attached through a method also named setOption.
			Photo option = new Photo();
			JSPhotoValue jsPhoto = (JSPhotoValue) JScript.js_context_
					.newObject(page.js_.glob_, "Photo", new Object[0]);
			jsPhoto.setOption(option);
			value = jsPhoto;
		} else if (lowerName.equals("button")) {

		} else if (lowerName.equals("input")) {

		} else if (lowerName.equals("select")) {

		} else if (lowerName.equals("form")) {

		} else if (lowerName.equals("label")) {

		} else if (lowerName.equals("textarea")) {

		} else if (lowerName.equals("canvas")) {

		} else if (lowerName.equals("image")) {

		}
		return value;
	}
	
	/**
	 * Gives Java callers the document stored by setDocument, or null before setDocument runs.
	 */
	public HtmlDocument getDocument(){
		return this.document_;
	}

	/**
	 * Rhino takes the script-visible class name from getClassName when the class is defined. This
	 * value must therefore stay equal to the name that other code uses to create or look up this
	 * class.
	 */
	@Override
	public String getClassName() {
		return "JSDocumentValue";
	}

	/**
	 * Java string form, the same fixed text as the objName property.
	 */
	@Override
	public String toString() {
		return "document";
	}

	/**
	 * Frees the cache wrapper and clears the field, and must follow setDocument. Afterwards the
	 * cache property reads null until setDocument runs again. The document reference is kept.
	 */
	public void release() {
		this.cache_.release();
		this.cache_ = null;
	}

}
