/*
 * Form that links inputs named push_channel and ispush to channel subscriptions. getView checks
 * each push_channel checkbox whose value matches a subscribed channel. It then sets every ispush
 * checkbox to whether any push_channel checkbox or hidden input matched. submit splits the posted
 * parameters into channels to subscribe, channels to unsubscribe and the remaining parameters,
 * copies those parameters onto each subscribe channel, and passes the lists to
 * WizardSubscribePage.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PushView extends FormView {
	public PushView(Element pElem) {
		super(pElem);
	}

	public void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
	}

	public android.view.View getView(Context c) {
		super.getView(c);
		//根据已订阅的通道设置复选框状态
		ArrayList<View> pushviews=new ArrayList<View>();
		// Only views with tag type 51 and input type checkbox or hidden are examined. Checkbox
		// inputs are cast to CheckBoxView and hidden inputs to HiddenView.
		String name = "push_channel";
		getViewbyName(name, pushviews);

		List<SubscribeInfo> channelslist = Services.channelMng.getSubscribedChannels();
		// Becomes true once any value matches a subscribed channel, including hidden inputs, which
		// are not themselves changed.
		boolean ispush = false;
		for(int i = 0 ; i < pushviews.size(); i++){
        	View view = pushviews.get(i);
        	String chenstr = "checkbox";
        	String hiddenstr = "hidden";
        	//input
        	if(view.getTagType() == 51){
        		if(view.getInputtype().equals(chenstr)){
        			for (SubscribeInfo subinfo : channelslist) {
        				if (subinfo.channelId.equals(((CheckBoxView)view).getValue())) {
        					((CheckBoxView)view).setChecked(true);
        					ispush = true;
        				}
        			}
        		}else if(view.getInputtype().equals(hiddenstr)){
        			for (SubscribeInfo subinfo : channelslist) {
        				if (subinfo.channelId.equals(((HiddenView)view).getValue())) {
        					ispush = true;
        				}
        			}
        		}
        	}
		}
		
		ArrayList<View> ispushviews=new ArrayList<View>();
		String ispushname = "ispush";
		getViewbyName(ispushname, ispushviews);
		
		for(int i = 0 ; i < ispushviews.size(); i++){
			View view = ispushviews.get(i);
			String chenstr = "checkbox";
			//CheckBoxView
			if(view.getTagType() == 51){
				if(view.getInputtype().equals(chenstr)){
					if(view instanceof CheckBoxView){
						((CheckBoxView)view).setChecked(ispush);
					}
				}
			}
		}
		
		// The returned view comes from a further call to super.getView, made after the check
		// states are set.
		return  super.getView(c);
	}
	public void setParent(View parent) {
		super.setParent(parent);
		
	}

	public void submit() {
		KeyValueList dataold = getPostParams();
		int size = dataold.size();
		List<ChannelInfo> channelslist = new ArrayList<ChannelInfo>();
		List<ChannelInfo> unchannelslist = new ArrayList<ChannelInfo>();
		KeyValueList params = new KeyValueList();
		// Empty channel values are skipped and ispush is left out of params. Example:
		// push_channel=A, push_channel=B, unpush_channel=C and user=x give subscribe [A, B],
		// unsubscribe [C] and params [user=x].
		for(int i = 0 ; i < size; i++){
			String objkey = dataold.getKey(i);
			String objvalue = dataold.getValue(i);
			if(objkey.equals("push_channel")){
				//push_channel
				if(objvalue.length() > 0){
					ChannelInfo channel = new ChannelInfo();
					channel.channelId = objvalue;
					channelslist.add(channel);
				}
			}else if(objkey.equals("unpush_channel")){
				//unpush_channel
				if(objvalue.length() > 0){
					ChannelInfo channel = new ChannelInfo();
					channel.channelId = objvalue;
					unchannelslist.add(channel);
				}
			}else if(objkey.equals("ispush")){
				//ispush
			}else{
				params.add(objkey, objvalue);
			}
		}
		// Each remaining parameter becomes its own one-entry map on every subscribe channel, so A
		// and B each get [{user=x}]; unsubscribe channels get none.
		for (ChannelInfo channel : channelslist) {
			for (int i = 0; params != null && i < params.size(); i++) {
				LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
				param.put(params.getKey(i), params.getValue(i));
				channel.params.add(param);
			}
		}

		WizardSubscribePage page = new WizardSubscribePage(getPage().context);
		String ispush = dataold.getValueByKey("ispush");
		// When ispush is present and not blank, "true" with a non-empty subscribe list subscribes
		// those channels. Otherwise, if the subscribe list is non-empty, that same list is passed
		// with false, and unpush_channel values are not used. When ispush is absent or blank, each
		// non-empty list is sent, subscribes first.
		if(ispush != null && ispush.trim().length() > 0){
			if(ispush.equals("true") && channelslist != null 
					&& channelslist.size() >0){
				page.channelsSubscribe(channelslist, true);
			}else if(unchannelslist != null && channelslist.size() > 0){
				page.channelsSubscribe(channelslist, false);
			}
		}else{
			if(channelslist != null && channelslist.size() >0){
				page.channelsSubscribe(channelslist, true);
			}
			if(unchannelslist != null && unchannelslist.size() > 0){
				page.channelsSubscribe(unchannelslist, false);
			}
		}
	}
}
