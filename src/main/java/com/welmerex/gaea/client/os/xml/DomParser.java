/*
 * Builds DomElement trees from XML text with a KXmlParser pull loop, and reads files as strings.
 * parseXmlText keeps a cursor on the currently open element. Each start tag creates a child of the
 * cursor and descends into it, each end tag climbs back to the parent, and text is stored on
 * whichever element is open. parseXmlFile reads a file through FileUtil and delegates to
 * parseXmlText. A parse error yields null rather than a partial tree.
 */
package com.welmerex.gaea.client.os.xml;

import android.content.Context;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.kxml2.io.KXmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DomParser {
	public static DomElement parseXmlText(String text ) {
		DomElement pRoot = null, pRecent = null;
		// Drops everything up to and including the first "?>" and trims, but only when "?>" occurs
		// after index 0. Example: "<?xml version=\"1.0\"?>\n<a/>" becomes "<a/>".
		int idx = text.indexOf("?>");
		String str = text;
		if (idx > 0) {
			str = text.substring(idx + 2);
			text = str.trim();
		}

		KXmlParser parser = new KXmlParser();

		// Encoding here and decoding in the reader both use the platform default charset.
		InputStream bs = new ByteArrayInputStream(text.getBytes());
		Reader isr = new InputStreamReader(bs);
		try {
			parser.setInput(isr);

			boolean fastly = true;
			while (fastly) {
				DomElement pEle;
				switch (parser.next()) {
				case XmlPullParser.START_TAG:
					pEle = new DomElement(pRecent);
					pEle.attributes_ = getParserAttributes(parser);
					pEle.name_ = parser.getName();

					// The first start tag becomes the root and the initial cursor.
					if (null == pRecent) {
						pRoot = pEle;
						pRecent = pRoot;
					} else {
						pRecent.childElements_.add(pEle);
						pRecent = pEle;
					}
					break;
				case XmlPullParser.END_TAG:
					if (null != pRecent) {
						pRecent = pRecent.pParent_;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					fastly = false;
					break;
				case XmlPullParser.TEXT:
					if (null != pRecent) {
						// Each TEXT event overwrites the previous one, so text split around child
						// elements keeps only its last piece. Text is stored escaped, matching
						// toXml's verbatim output.
						pRecent.text_ = Utils.escapexml(parser.getText());
					}
					break;
				}
			}

		} catch (XmlPullParserException e) {
			// Any parse or read failure discards the tree built so far.
			pRoot = null;
		} catch (IOException e) {
			pRoot = null;
		}
		return pRoot;
	}

	public static DomElement parseXmlFile(String xpath, Context context) {
		String xhtml;
		xhtml = FileUtil.readTxtFile(xpath, context);
		if (xhtml == null)
			return null;

		DomElement pRoot = null;
		pRoot = parseXmlText(xhtml);
		return pRoot;
	}
	
    /**
     * 从目标文件读取内容并返回
     * @param xpath
     * @return
     */
    public static String getFileInputString(String xpath) {
    	String res = null;
    	try {
			// 判断文件是否存在且不是目录
    		File pfile = new File(xpath);
			if(pfile.exists() && !pfile.isDirectory())
			{		
				FileInputStream pfps = new FileInputStream(pfile);	
	            InputStream in = pfps;
	            // The buffer is sized by available() and filled with a single read, then decoded
	            // with the default charset. Missing paths and directories return null, as do
	            // exceptions.
	            int length = in.available();
	            byte [] buffer = new byte[length];
	            in.read(buffer);
	            in.close();
	            res = new String(buffer);
	            buffer = null;
			}
        }catch(Exception e) {
        	e.printStackTrace();
            return null;
        }
        return res;
    }
    
	private static HashMap<String, String> getParserAttributes(
			KXmlParser parser) {
		int sz = parser.getAttributeCount();
		// Copies each attribute as a name-to-value entry, sized to the attribute count.
		HashMap<String, String> attrs = new HashMap<String, String>(sz);
		for (int i = 0; i < sz; ++i) {
			attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return attrs;
	}
}
