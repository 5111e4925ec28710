/*
 * Plain data holders that describe one BI chart report: layout switches, colours, which data
 * columns to read, title texts with font styles, and a grid of cell strings. Every method here is
 * a constructor, a getter or a setter, so nothing is computed or checked when a value is set.
 * BiconfigReport pairs one LayoutReport with one ColorReport, while Biconfig can hold many of each
 * under string keys.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class BiModel {
   /**
    * The constructor creates both reports, so lay and col are non-null right after construction;
    * they are public, though, and callers may replace them.
    */
   static class BiconfigReport {
      String layoutclass ="A";
      String colorclass ="A"; 
      public LayoutReport lay = null;
      public ColorReport col = null;
      public BiconfigReport()
      {
    	  lay =new LayoutReport();
    	  col =new ColorReport();
      }
   }
   
   static class Biconfig {
      /**
       * Both maps start empty (capacity 0) and grow on the first put; a duplicate key replaces the
       * earlier report.
       */
      HashMap<String,LayoutReport> arrLayMap =new HashMap<String,LayoutReport>(0); 
      HashMap<String,ColorReport> arrColMap =new HashMap<String,ColorReport>(0);
      public Biconfig()
      {
      }
      public void init(String bitype ,Context con ,String urlprefix)
      {
         
      }
   }
   
   static class LayoutReport {
      boolean showtitle =false;
      String namearea ="";
      String labelFormat ="";
      boolean showtitlex =false;
      boolean showtitley =false;
      String proparea ="";
      /**
       * xstyle is the only LayoutReport string with a non-empty default ("label"); the other
       * strings start as "" and the booleans as false.
       */
      String xstyle ="label";
      boolean showaxisy =false;
      String columngap ="";
      String columnlabelformat ="";
      String showline="";
      public LayoutReport() {}
      public boolean getShowtitle() {
         return showtitle;
      }
      public void setShowtitle(boolean value) {
         this.showtitle = value;
      }
      public boolean getShowtitlex() {
         return showtitlex;
      }
      public void setShowtitlex(boolean value) {
         this.showtitlex = value;
      }
      public boolean getShowtitley() {
         return showtitley;
      }
      public void setShowtitley(boolean value) {
         this.showtitley = value;
      }
      public String getProparea() {
         return proparea;
      }
      public void setProparea(String value) {
         this.proparea = value;
      }
      public String getXstyle() {
         return xstyle;
      }
      public void setXstyle(String value) {
         this.xstyle = value;
      }
      public boolean getShowaxisy() {
         return showaxisy;
      }
      public void setShowaxisy(boolean value) {
         this.showaxisy = value;
      }
      public String getColumngap() {
         return columngap;
      }
      public void setColumngap(String value) {
         this.columngap = value;
      }
      public String getColumnlabelformat() {
         return columnlabelformat;
      }
      public void setColumnlabelformat(String value) {
         this.columnlabelformat = value;
      }
      public String getShowline() {
         return showline;
      }
      public void setShowline(String value) {
         this.showline = value;
      }
   }
   /**
    * Only backgroundcolor, backgroundimg and columncolors have accessors; the other five colour
    * fields are package-visible and are read or written directly.
    */
   static class ColorReport {
      String backgroundcolor ="";
      String backgroundimg ="";
      String sectorColors ="";
      String nameareaCol ="";
      String labelcolor ="";
      String popcolor ="";
      String popbackgroundColor ="";
      String columncolors ="";
      public ColorReport() {}
      public String getBackgroundcolor() {
         return backgroundcolor;
      }
      public void setBackgroundcolor(String value) {
         this.backgroundcolor = value;
      }
      public String getBackgroundimg() {
         return backgroundimg;
      }
      public void setBackgroundimg(String value) {
         this.backgroundimg = value;
      }
      public String getColumncolors() {
         return columncolors;
      }
      public void setColumncolors(String value) {
         this.columncolors = value;
      }
   }
   static class DataReport {
      /**
       * Column references use the "$letter" form that BiUtil.converToInt turns into a zero-based
       * index, so the default "$A" resolves to column 0.
       */
      String nameCol ="$A";
      ArrayList<String> propCol = new ArrayList<String>(0);
      String attachCol ="";
      public DataReport() {}
      public String getNameCol() {
         return nameCol;
      }
      public void setNameCol(String value) {
         this.nameCol = value;
      }
      public ArrayList<String> getPropCol() {
         return propCol;
      }
      public void setPropCol(ArrayList<String> value) {
         // The list passed in is stored as is, not copied, so later changes the caller makes to it
         // show up here, and getPropCol hands back that same list.
         this.propCol = value;
      }
      public String getAttachCol() {
         return attachCol;
      }
      public void setAttachCol(String value) {
         this.attachCol = value;
      }
   }
   static class TitleReport {
      String fontTop ="";
      String textTop ="";
      String fontX ="";
      String textX ="";
      String fontY ="";
      String textY ="";
      /**
       * Three separate FontStyle objects style the top, X and Y titles; each starts with all four
       * fields empty, and there are no accessors, so they are reached through the fields.
       */
      FontStyle fstyle = new FontStyle();
      FontStyle fXstyle = new FontStyle();
      FontStyle fYstyle = new FontStyle();
      public TitleReport() {}
      public String getFontTop() {
         return fontTop;
      }
      public void setFontTop(String fontTop) {
         this.fontTop = fontTop;
      }
      public String getTextTop() {
         return textTop;
      }
      public void setTextTop(String textTop) {
         this.textTop = textTop;
      }
      public String getFontX() {
         return fontX;
      }
      public void setFontX(String fontX) {
         this.fontX = fontX;
      }
      public String getTextX() {
         return textX;
      }
      public void setTextX(String textX) {
         this.textX = textX;
      }
      public String getFontY() {
         return fontY;
      }
      public void setFontY(String fontY) {
         this.fontY = fontY;
      }
      public String getTextY() {
         return textY;
      }
      public void setTextY(String textY) {
         this.textY = textY;
      }
   }
   static class ExcelReport {
       /**
        * columnCount is stored on its own and is not derived from item, so adding rows or cells
        * does not change it.
        */
       int columnCount =0;
       public ArrayList<ExcelRowReport> item = new ArrayList<ExcelRowReport>(0);
       public ExcelReport() {}
       public int getColumnCount() {
           return columnCount;
        }
       public void setColumnCount(int columnCount) {
           this.columnCount = columnCount;
        }
   }
   static class ExcelRowReport {
      /**
       * One row is a list of cells; rows in the same report may hold different numbers of cells.
       */
      ArrayList<ExcelColReport> rowItem = new ArrayList<ExcelColReport>(0);
      public ExcelRowReport() {}
      public ArrayList<ExcelColReport> getRowItem() {
              return rowItem;
           }

      public void setRowItem(ArrayList<ExcelColReport> rowItem) {
              this.rowItem = rowItem;
           }
   }

   static class ExcelColReport {
       /**
        * A cell holds its text only, defaulting to "".
        */
       String cellItem ="";
       public ExcelColReport() {}
       public String getCellItem() {
        return cellItem;
     }

    public void setCellItem(String cellItem) {
        this.cellItem = cellItem;
     }
   }
}
