/*
 * Holds the client's settings as public fields and converts them to and from an XML document
 * rooted at a setting element. loadSetting parses a named file through DomParser and copies each
 * child element's text or attributes into a new instance. It substitutes defaults for absent or
 * empty optional values, and along the way writes the home app id and the delay into Global and
 * EventObj. saveSetting rebuilds the same element layout from the fields and hands the string to
 * FileUtil for a fixed path, so loadSetting can read a saved object back.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

public class SettingInfo {

    public boolean apnIsshow_ = false;
    public String apnType_ = "";
    public String apnSelected = "";
    public String apnName_ = "";
    public String apnApn_ = "";
    public String apnUser_ = "";
    public String apnPassword_ = "";
    public boolean apntypeIsshow = false;
    public String proxyip = "";
    /**
     * Default proxy port; loadSetting also passes 80 as the fallback when it parses the apntype
     * proxyport text.
     */
    public int proxyport = 80;
    public boolean proxyenable = false;

    public String ip_ = "";
    public String port_ = "";
    public String sslPort_ = "";
    public boolean useHttps_ = false;

    public String apn_ = "";
    public String homeUrl_ = "";
    public String userDefinedHomeIdUrl_ = "";
    public boolean isPasswordProtect_ = false;
    public String language_ = "CN";

    public String userName_ = "";
    public String userPhoneNum_ = "";
    /**
     * Kept at "1" whenever the file has no xpushnotificationstyle element or leaves it empty.
     */
    public String xpushNotificationStyle_ = "1";
    public String ec_ = "";
    /**
     * Has no initializer, so it stays null until loadSetting reads protect/password; saveSetting
     * appends it without escaping.
     */
    public String userEncryptPassWord_;
    public String password_ = "";
    public String title_ = "";
    public String saveCacheDays_ = "";
    public String fontsize = "14";
    public String delayTime_ = "";

    /**
     * Returns null only when DomParser yields no root element; otherwise it returns a filled
     * instance. The elements ip, port (with normalport and sslport), apn, home, language, register
     * (with name and phone) and protect (with password) are read without a null check, so the file
     * must contain them. Every other element is optional and keeps or gets a default.
     */
    public static SettingInfo loadSetting(Context context, String SETTINGFileName_) {

        SettingInfo sInfo = new SettingInfo();

        DomElement setting = DomParser.parseXmlFile(SETTINGFileName_,
                context);

        if (setting == null) {
            return null;
        } else {
            // ip
            DomElement ipDom = setting.selectChildNode("ip");
            sInfo.ip_ = ipDom.getText();
            
            DomElement xpushnotificationstyleDom = setting.selectChildNode("xpushnotificationstyle");
            if (xpushnotificationstyleDom != null) {
                sInfo.xpushNotificationStyle_ = xpushnotificationstyleDom.getText();
                if(sInfo.xpushNotificationStyle_.equals("")){
                    sInfo.xpushNotificationStyle_ = "1";
                }
            }else{
                sInfo.xpushNotificationStyle_ = "1";
            }

            // title
            DomElement titleDom = setting.selectChildNode("title");
            if (titleDom != null) {
                sInfo.title_ = titleDom.getText();
            }

            // port
            DomElement portDom = setting.selectChildNode("port");
            // The flag is true only for the text true in any letter case; any other value turns
            // HTTPS off.
            String httpsAttr =portDom.getAttribute("ishttps"); 
            sInfo.useHttps_ = httpsAttr.equalsIgnoreCase("true");
            
            DomElement normalportDom = portDom.selectChildNode("normalport");
            sInfo.port_=normalportDom.getText();
            DomElement sslportDom = portDom.selectChildNode("sslport");
            sInfo.sslPort_=sslportDom.getText();

            // apn
            DomElement apnDom = setting.selectChildNode("apn");
            sInfo.apn_ = apnDom.getText();

            // home
            DomElement homeDom = setting.selectChildNode("home");
            sInfo.homeUrl_ = homeDom.getText();
            // Only a value with the sys:apps prefix is kept, and the app id is what follows the
            // prefix plus one more character. For example, "sys:apps/42" gives substring(9), which
            // is "42", and that id is stored in Global as the specified app id.
            if ((sInfo.homeUrl_.length() > 0)
                    && (sInfo.homeUrl_.startsWith("sys:apps"))) {
                String appId = sInfo.homeUrl_.substring("sys:apps".length() + 1);
                Global.getGlobal().specifiedAppid_ = appId;
            } else {
                // Any other home value, including a plain URL, is cleared, so saveSetting writes
                // an empty home element for it.
                sInfo.homeUrl_ = "";
            }
            
            DomElement userDefinedHomeDom = setting.selectChildNode("userdefinedhome");
            if (userDefinedHomeDom != null) {
                sInfo.userDefinedHomeIdUrl_ = userDefinedHomeDom.getText();
                // Same prefix rule as home, but the id goes to EventObj.HOMEAPPID; when the
                // element is missing, neither the field nor HOMEAPPID is touched.
                if ((sInfo.userDefinedHomeIdUrl_.length() > 0)
                    && (sInfo.userDefinedHomeIdUrl_.startsWith("sys:apps"))) {
                    String appId = sInfo.userDefinedHomeIdUrl_.substring("sys:apps".length() + 1);
                    EventObj.HOMEAPPID = appId;
                } else {
                    sInfo.userDefinedHomeIdUrl_ = "";
                }
            }
            
            DomElement delayTime = setting.selectChildNode("delaytime");
            if (delayTime != null){
                sInfo.delayTime_ = delayTime.getText();
                // The text is taken as seconds and stored in Global as milliseconds, so "3"
                // becomes 3000. An empty element sets 500, and a missing element leaves Global's
                // delay unchanged.
                if ((sInfo.delayTime_.length() > 0)) {
                    Global.getGlobal().delayTime_ = Utils.parseToInt(sInfo.delayTime_,1) * 1000;
                }else{
                    Global.getGlobal().delayTime_ = 500;
                }
            }

            // language
            DomElement languageDom = setting.selectChildNode("language");
            sInfo.language_ = languageDom.getText();

            // register
            DomElement registerDom = setting.selectChildNode("register");
            DomElement nameDom = registerDom.selectChildNode("name");
            // Name, phone and ec are unescaped here and escaped again in saveSetting, so
            // characters such as & survive a round trip; the other text fields are not escaped in
            // either direction.
            sInfo.userName_ = Utils.unescapeXml(nameDom.getText());
            DomElement phoneDom = registerDom.selectChildNode("phone");
            sInfo.userPhoneNum_ = Utils.unescapeXml(phoneDom.getText());
            
            DomElement ec = registerDom.selectChildNode("ec");
            if (ec!=null){
                sInfo.ec_ =  Utils.unescapeXml(ec.getText());
            }

            // protect
            DomElement protectDom = setting.selectChildNode("protect");
            String protectAttr =protectDom.getAttribute("isshow"); 
            sInfo.isPasswordProtect_ = protectAttr.equalsIgnoreCase("true");
            DomElement passwordDom = protectDom.selectChildNode("password");
            sInfo.userEncryptPassWord_ = passwordDom.getText();

            // savecachedays
            DomElement saveCacheDaysDom = setting.selectChildNode("savecachedays");
            if (saveCacheDaysDom != null) {
                sInfo.saveCacheDays_ = saveCacheDaysDom.getText();
            }else{
                sInfo.saveCacheDays_ = "";
            }
            // Covers both a missing element and an empty one, so the field never ends up empty;
            // the default is "3".
            if("".equals(sInfo.saveCacheDays_)){
                sInfo.saveCacheDays_="3";
            }
            
            //fontsize
            DomElement fontsizeDom = setting.selectChildNode("fontsize");
            if(fontsizeDom!=null){
                sInfo.fontsize = fontsizeDom.getText();
            }else{
                sInfo.fontsize = "14";
            }
            
            //apnsetting
            DomElement apnsettingDom = setting.selectChildNode("apnsetting");
            // When apnsetting is missing, the apn fields keep their field initializers; the
            // null-tolerant "true".equalsIgnoreCase form also accepts a missing isshow attribute.
            if (apnsettingDom != null) {
                String aIsshow =apnsettingDom.getAttribute("isshow"); 
                sInfo.apnIsshow_ = "true".equalsIgnoreCase(aIsshow);
                sInfo.apnType_ = apnsettingDom.getAttribute("type");
                sInfo.apnSelected =apnsettingDom.getAttribute("selected");
                
                DomElement apnNameDom = apnsettingDom.selectChildNode("name");
                if (apnNameDom != null) {
                    sInfo.apnName_ = apnNameDom.getText();
                }
                DomElement apnApnDom = apnsettingDom.selectChildNode("apn");
                if (apnApnDom != null) {
                    sInfo.apnApn_ = apnApnDom.getText();
                }
                
                DomElement apnUserDom = apnsettingDom.selectChildNode("user");
                if (apnUserDom != null) {
                    sInfo.apnUser_ = apnUserDom.getText();
                }
                
                DomElement apnPasswordDom = apnsettingDom.selectChildNode("password");
                if (apnPasswordDom != null) {
                    sInfo.apnPassword_ = apnPasswordDom.getText();
                }
                
            }
            
            // apntype
            DomElement apntype = setting.selectChildNode("apntype");
            // Same pattern for the proxy block: proxyenable is true only for a case-insensitive
            // true, and an absent proxyport child leaves the default 80.
            if (apntype != null) {
                String aIsshow =apntype.getAttribute("isshow"); 
                sInfo.apntypeIsshow = "true".equalsIgnoreCase(aIsshow);
                sInfo.proxyenable =  "true".equalsIgnoreCase(apntype.getAttribute("proxyenable"));
                
                DomElement proxyIpDom = apntype.selectChildNode("proxyip");
                if (proxyIpDom != null) {
                    sInfo.proxyip = proxyIpDom.getText();
                }
                DomElement proxyPortDom = apntype.selectChildNode("proxyport");
                if (proxyPortDom != null) {
                    sInfo.proxyport = Utils.parseToInt(proxyPortDom.getText(), 80);
                }
            }
        }

        return sInfo;

    }

    /**
     * Writes every element unconditionally, in the order shown, including optional ones such as
     * userdefinedhome and delaytime. The returned flag is whatever FileUtil.writeTxtFile reports.
     * The path is fixed, so it does not depend on the file name given to loadSetting.
     */
    public boolean saveSetting() {

        StringBuffer xml = new StringBuffer();

        xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
        xml.append("<setting>\r\n");

        xml.append("<title>").append(title_).append("</title>\r\n");
        xml.append("<ip>").append(ip_).append("</ip>\r\n");
        xml.append("<xpushnotificationstyle>").append(xpushNotificationStyle_).append("</xpushnotificationstyle>\r\n");
        // Written as lowercase true or false, so the case-insensitive comparison in loadSetting
        // reads it back.
        xml.append("<port ishttps=\"").append(useHttps_?"true":"false").append("\">\r\n");
        xml.append("<normalport>").append(port_).append("</normalport>\r\n");
        xml.append("<sslport>").append(sslPort_).append("</sslport>\r\n");
        xml.append("</port>\r\n");

        xml.append("<apn>").append(apn_).append("</apn>\r\n");
        // After loadSetting this is either empty or a sys:apps value, so reloading applies the
        // same app id to Global again.
        xml.append("<home>").append(homeUrl_).append("</home>\r\n");
        xml.append("<language>").append(language_).append("</language>\r\n");

        xml.append("<register>\r\n");
        xml.append("<name>").append(Utils.escapexml(userName_)).append("</name>\r\n");
        xml.append("<phone>").append(Utils.escapexml(userPhoneNum_)).append("</phone>\r\n");
        xml.append("<ec>").append(Utils.escapexml(ec_)).append("</ec>\r\n");
        xml.append("</register>\r\n");

        xml.append("<protect isshow=\"").append(isPasswordProtect_?"true":"false").append("\">\r\n");
        xml.append("<password>").append(userEncryptPassWord_).append("</password>\r\n");
        xml.append("</protect>\r\n");
        xml.append("<savecachedays>").append(saveCacheDays_).append("</savecachedays>\r\n");
        xml.append("<fontsize>").append(fontsize).append("</fontsize>\r\n");
        
        //apnsetting
        xml.append("<apnsetting isshow=\"").append(apnIsshow_?"true":"false").append("\"")
        .append(" type=\"").append(apnType_).append("\"")
        .append(" selected=\"").append(apnSelected).append("\">\r\n");
        xml.append("<name>").append(apnName_).append("</name>\r\n");
        xml.append("<apn>").append(apnApn_).append("</apn>\r\n");
        xml.append("<user>").append(apnUser_).append("</user>\r\n");
        xml.append("<password>").append(apnPassword_).append("</password>\r\n");
        xml.append("</apnsetting>\r\n");
        
        xml.append("<apntype isshow=\"").append(apntypeIsshow?"true":"false").append("\"")
        .append(" proxyenable=\"").append(proxyenable).append("\">\r\n");
        xml.append("<proxyip>").append(proxyip).append("</proxyip>\r\n");
        // Written as decimal text, so the parse on load returns the same number.
        xml.append("<proxyport>").append(String.valueOf(proxyport)).append("</proxyport>\r\n");
        xml.append("</apntype>\r\n");

        xml.append("<userdefinedhome>").append(userDefinedHomeIdUrl_).append("</userdefinedhome>\r\n");
        // An empty delayTime_ saved here makes the next load set Global's delay to 500 ms.
        xml.append("<delaytime>").append(delayTime_).append("</delaytime>\r\n");
                
        xml.append("</setting>");
        
        // 存储
        String path = "data/sys/setting.xml";
        return FileUtil.writeTxtFile(path, xml.toString());
    }
}
