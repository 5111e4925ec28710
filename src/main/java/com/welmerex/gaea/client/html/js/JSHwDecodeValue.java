package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BluetoothScanView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script wrapper around a BluetoothScanView. Every accessor reads or writes the view directly, so
 * no value is held in this object.
 */
public class JSHwDecodeValue extends JSCtrlValue{

    private static final long serialVersionUID = -6785932596829179719L;
    
    private BluetoothScanView decodeView;
    
    @Override
    public void setView(View v){
        super.setView(v);
        // Any view other than a BluetoothScanView makes this cast throw ClassCastException.
        // Accessors called before setView reach a null decodeView.
        decodeView = (BluetoothScanView)v;
    }
    
    public String jsGet_id(){
        return decodeView.getID() ;
    }
    
    public String jsGet_name(){
        return decodeView.getName() ;
    }
    
    public String jsGet_value(){
        return decodeView.getValue() ;
    }
    
    public boolean jsGet_disabled(){
        return decodeView.isDisabled();
    }
    
    public void jsSet_disabled(boolean disabled){
        decodeView.setDisabled(disabled);
    }
    
    public boolean jsGet_readonly(){
        return decodeView.isReadonly();
    }
    
    public void jsSet_readonly(boolean readOnly){
        decodeView.setReadOnly(readOnly);
    }
    
    public void jsSet_neededit(boolean needEdit){
        decodeView.setNeetEdit(needEdit);
    }
    
    public boolean jsGet_neededit(){
        return decodeView.isNeetEdit();
    }
    
    @Override
    public String getClassName(){
        return "JSHwDecodeValue";
    }
    
    public String jsGet_objName(){
        return "hwdecode";
    }
    
    @Override
    public Object jsGet_style(){
        return super.jsGet_style();
    }
    
    public void jsFunction_onclick(){
        decodeView.setButtonOnClick();
    }
    
    public void jsFunction_blur(){
        decodeView.setBlur(false);
    }
    
    public void jsFunction_focus(){
        decodeView.setFoucs(true);
    }
    
}
