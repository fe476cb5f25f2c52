/*
 * Turns a map of string attributes into layout settings for an Android view and keeps them for
 * reading through getters. fromMap is the entry point: it reads each key and sends it through a
 * parse method that scales sizes by DisplayInfo.density, maps fill_parent and wrap_content to
 * layout constants, turns gravity names into Gravity or RelativeLayout values, or parses hex
 * colours, then stores the result in a field. parseHeight, parseWidth, parseOrientation and
 * parseGravity also write their own field, so calling them alone changes stored state. Missing
 * keys give defaults such as 0, Gravity.CENTER, black or alpha 1.
 */
package mm.sms.purchasesdk.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewConfig {
	
	private String background;
	private String style;
	private String content;
	private int height;
	private int weight;
	private int width;
	private int marginLeft;
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int padding;
	private int margin;
	private String text;
	private int textSize;
	private int textColor;
	private String focusedBg;
	private String pressedBg;
	private String bitmap;
	/**
	 * One entry per |-separated gravity token, with -1 for a name parseGravityValue does not know.
	 */
	private int[] gravity;
	private int orientation;
	private Boolean clickable = false;
	private int x;
	private int y;
	/**
	 * Created empty in the constructor and not filled by fromMap; they change only through their
	 * setters or by callers editing the returned objects.
	 */
	private HashMap extras = null;
	private ArrayList items = null;
	private Boolean singleLine = false;
    private float alpha = 1f;
	/**
	 * Upper limit on gravity tokens read; array entries past it stay 0.
	 */
	private final int MAX_GRAVITY_COUNT = 64;
	
	public ViewConfig(){
		 extras  = new HashMap();
		 items   = new ArrayList();
	}

	/**
	 * 
	 * value values:
	 * center,top,bottom,left,right,center_horizontal,center_vertical,
     * r_center_vertical,center_in_parent,align_parent_left,align_parent_right,
     * align_parent_bottom,r_center_horizontal; any other value gives -1
	 * 
	 */
	private int parseGravityValue(String value){
		return value.equals("center")?Gravity.CENTER:
			   value.equals("top")?Gravity.TOP:
			   value.equals("bottom")?Gravity.BOTTOM:
			   value.equals("left")?Gravity.LEFT:
			   	value.equals("right")?Gravity.RIGHT:
			   	value.equals("center_horizontal")?Gravity.CENTER_HORIZONTAL:
			   	value.equals("center_vertical")?Gravity.CENTER_VERTICAL:
			   	value.equals("r_center_vertical")?RelativeLayout.CENTER_VERTICAL:
			   	value.equals("center_in_parent")?RelativeLayout.CENTER_IN_PARENT:
			   	value.equals("align_parent_left")?RelativeLayout.ALIGN_PARENT_LEFT:
			   	value.equals("align_parent_right")?RelativeLayout.ALIGN_PARENT_RIGHT:
			   	value.equals("align_parent_bottom")?RelativeLayout.ALIGN_PARENT_BOTTOM:
			   	value.equals("r_center_horizontal")?RelativeLayout.CENTER_HORIZONTAL:-1;
	}
	
	/**
	 * Multiplies the whole number by DisplayInfo.density and truncates toward zero; for example
	 * "10" at density 1.5 gives 15 and "3" gives 4 (4.5 truncated). Null gives 0, and non-numeric
	 * text throws NumberFormatException.
	 */
	private int parseDimen(String str){
		int dimen = -1;
		if(str != null)
			dimen =  (int)(Integer.parseInt(str) * DisplayInfo.density);
		else dimen = 0;
		return dimen;
	}

	public float getAlpha(){
		return alpha;
	}
	/**
	 * Null or blank means fully opaque (1); any other text is parsed as a float without range
	 * checks.
	 */
	public float parseAlpha(String alpha){
        if(alpha!=null && alpha.trim().length()>0)
            return Float.parseFloat(alpha);
        else return 1;
	}

	public int parseInt(String str){
        if(str!=null)return Integer.parseInt(str);
        else return 0;
    }
	
	public Boolean isClickable() {
		return clickable;
	}
	
	/**
	 * Only the exact lowercase string "true" gives true; "True" or null gives false.
	 */
	public Boolean parseBoolean(String str){
		if(str!=null && str.equals("true"))
			return true;
		else return false;
	}
	
	
	
	public String getStyle() {
		return style;
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public int[] getGravity() {
		return gravity;
	}

	/**
	 * Null gives a single Gravity.CENTER. "center_vertical|left" gives two entries,
	 * Gravity.CENTER_VERTICAL and Gravity.LEFT; tokens are not trimmed, so "top | left" gives -1
	 * for both.
	 */
	public int[] parseGravity(String gravity){
		if(gravity==null)
		{
			this.gravity = new int[1];
			this.gravity[0] = Gravity.CENTER;
		}
		else if(gravity.contains("|")){
			String values[] = gravity.split("\\|");
			this.gravity = new int[values.length];
			for(int i = 0 ; i < this.gravity.length; i ++){
				if(i >= MAX_GRAVITY_COUNT) break;
				this.gravity[i] = parseGravityValue(values[i]);
			}
		}else{
			this.gravity = new int[1];
			this.gravity[0] = this.parseGravityValue(gravity);
		}
		return this.gravity;
	}
	
	public Boolean isSingleLine() {
		return singleLine;
	}

	/**
	 * Ends with the same result as parseBoolean: only the exact string "true" yields true.
	 */
	public Boolean parseFlag(String flag) {
		if(flag!=null && flag.trim().length()>0){
			if(flag.equals("true"))
				flag="true";
			else flag = "false";
			return Boolean.parseBoolean(flag);
		}else{
			return Boolean.parseBoolean("false");
		}
	}

	public HashMap getExtras() {
		return extras;
	}

	public void setExtras(HashMap extras) {
		this.extras = extras;
	}

	/**
	 * The value is trimmed before matching, so " 20 " is scaled like "20".
	 */
	public int parseHeight(String height){
		
			if(height!=null){
				// Anything but fill_parent or wrap_content is a density-scaled dimension, and null
				// gives 0 without storing it.
				if(height.trim().equals("fill_parent"))
					this.height = LayoutParams.MATCH_PARENT;
				else if(height.trim().equals("wrap_content"))
					this.height = LayoutParams.WRAP_CONTENT;
				else this.height = parseDimen(height.trim());
				return this.height;
			}
			else return 0;
		
	}
	
	public String getPressedBg() {
		return pressedBg;
	}

	public int getWeight() {
		return weight;
	}

	public int parseWidth(String width){
		if(width != null){
			// Same mapping as parseHeight.
			if(width.trim().equals("fill_parent"))
				this.width = LayoutParams.MATCH_PARENT;
			else if(width.trim().equals("wrap_content"))
				this.width = LayoutParams.WRAP_CONTENT;
			else this.width = parseDimen(width.trim());
			return this.width;
		}else
			return 0;
	}
	
	/**
	 * Any non-null value other than exactly "vertical" gives HORIZONTAL, and null gives 0, which
	 * equals LinearLayout.HORIZONTAL.
	 */
	public int parseOrientation(String orientation){
		if(orientation!=null)
			this.orientation = orientation.equals("vertical")?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL;
		else this.orientation = 0;
		return this.orientation;
	}
	public String getFocusedBg() {
		return focusedBg;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	/**
	 * Returned unscaled, unlike the sizes that go through parseDimen.
	 */
	public int parseTextSize(String textSize){
        if(textSize!=null){
		    return Integer.parseInt(textSize);
        }else return 0;
	}
	
	public String getBitmap() {
		// Returns null for a blank or whitespace-only name as well as for a missing one.
		return (bitmap!=null&&bitmap.trim().length()>0)?bitmap:null;
	}

	public int getBottomPadding() {
		return paddingBottom;
	}

	public int getHeight() {
		return height;
	}
	
	public int getOrientation() {
		return orientation;
	}

	public String getText() {
		return text;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getTopPadding() {
		return paddingTop;
	}

	public int getWidth() {
		return width;
	}

	public int getMarginRight() {
		return marginRight;
	}
	/**
	 * Drops everything up to and including the first #, parses the rest as a base-16 long and
	 * keeps the low 32 bits; for example "#FFFF0000" gives the ARGB int for opaque red. With no #,
	 * indexOf gives -1 and the whole string is parsed.
	 */
	public int parseColor(String color){
		if(color!=null && color.trim().length()>0)
			return (int)Long.parseLong(color.substring(color.indexOf("#")+1),16);	
		return Color.BLACK;
	}

	public String getContent() {
		return content;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public String getBackground() {
		return background;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Each value is read by a fixed key and cast to String, so a non-String value throws
	 * ClassCastException; keys must match exactly as written here, such as margingBottom and
	 * stytle.
	 */
	public void fromMap(HashMap map){
		this.background = (String)map.get("background");
		this.pressedBg = (String)map.get("pressedBG");
		this.focusedBg = (String)map.get("focusedBG");
		this.bitmap = (String)map.get("bitmap");
	    this.content = (String)map.get("content");

		// parseHeight returns 0 for a missing key, so the field becomes 0 here even though
		// parseHeight itself stores nothing on null.
		this.height = parseHeight((String)map.get("height"));
		this.clickable = parseBoolean((String)map.get("clickable"));
		
		this.width = parseWidth((String)map.get("width"));

		this.margin = parseDimen((String)map.get("margin"));
		
		this.marginBottom = parseDimen((String)map.get("margingBottom"));
		this.marginLeft = parseDimen((String)map.get("margingLeft"));
		this.marginRight = parseDimen((String)map.get("margingRight"));
		this.marginTop = parseDimen((String)map.get("margingTop"));
		this.orientation = parseOrientation((String)map.get("orientation"));
		this.padding = parseDimen((String)map.get("padding"));
		this.paddingBottom = parseDimen((String)map.get("paddingBottom"));
		this.paddingLeft = parseDimen((String)map.get("paddingLeft"));
		this.paddingRight = parseDimen((String)map.get("paddingRight"));
		this.paddingTop = parseDimen((String)map.get("paddingTop"));
		this.style = (String)map.get("stytle");
        this.text = (String)map.get("text");
		this.gravity = parseGravity((String)map.get("gravity"));
		this.textSize = parseTextSize((String)map.get("textsize"));
		// A missing or blank textcolor becomes Color.BLACK.
		this.textColor = parseColor((String)map.get("textcolor"));
		// Position values are density-scaled like margins and padding.
		this.x = parseDimen((String)map.get("x"));
		this.y = parseDimen((String)map.get("y"));
		this.weight = parseInt((String) map.get("weight"));
		
		this.singleLine = parseFlag((String)map.get("singleline"));
		this.alpha = parseAlpha((String)map.get("alpha"));
	}


	

}
