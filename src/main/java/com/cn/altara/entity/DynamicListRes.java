/*
 * Extends BaseRes with a list of posts, each holding counts, photos, topic details, author data,
 * tags, membership text and two locally kept fields. Dynamic is a non-static inner class, so
 * creating one needs an enclosing DynamicListRes instance.
 */
package com.cn.altara.entity;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DynamicListRes extends BaseRes{
	public List<Dynamic> statusList;
	
	public class Dynamic{
		public int id;
		public int type;       
		public String content;
		public int browseCount;
		public int agreeCount;
		public int commentCount;
		public int joinCount;
		public ArrayList<String> photoList;
		public ArrayList<String> photo320;
		public String videoPicture; 
		public String topicId;
		public String topicTitle;
		public String topicLocation;
		public String topicHeadPic;
		public int[] topicColor; //red, green, blue
		public int followed; 
		public int dynamicUserId;
		public String dynamicUserName;
		public String dynamicUserPic;
		public int level;         //1是普通，2是达人
		public int agreed;
		
		public String[] tag;
		//vipType(1月卡2季卡3年卡)，vipTypeName(非会员则为“非会员”)
		public String vipType;
		public String vipTypeName;
		
		//本地
		public boolean isOpen;
		public int isNeedMoreText = -1;
		
		/**
		 * Returns the topic colour at alpha 222 only when topicColor has exactly three entries,
		 * else the fixed opaque default; for example {150, 217, 231} gives argb(222, 150, 217,
		 * 231), while null or two entries give the default.
		 */
		public int getTopicColor(){
			if(topicColor!=null && topicColor.length==3){
				return Color.argb(222, topicColor[0], topicColor[1], topicColor[2]);
			}else{
				return 0xff96d9e7;
			}
		}
		
	}

}
