/*
 * Shows top-level categories as groups of an ExpandableListView, each with one child row holding a
 * grid of subcategories fetched on demand. getGroupView draws the category name from list and
 * toggles expansion on click. getChildView, on binding a group whose slot in childlist is still
 * empty, starts a ChildTypeTask with the category id. The task fetches the subcategory JSON array
 * off the main thread, stores it at that group's index, records the index in loaded and calls
 * notifyDataSetChanged so the child row is bound again with the data. list and childlist are
 * matched by index, so they must stay the same length and in the same order.
 */
package com.zq.home.fenlei;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zq.home.search.ChildGridAdapter;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.ToastUtils;
import com.zq.util.Url;
import com.zq.view.zqGridView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenleiAdapter extends BaseExpandableListAdapter 
{
	Context context;
	LayoutInflater inflater;
	List<JSONObject> list;
	/**
	 * Holds one JSONArray per group, matched by index to list; an empty array means the
	 * subcategories have not been loaded yet, unless the group is in loaded.
	 */
	List<JSONArray> childlist = new ArrayList<JSONArray>() ;
	/** Groups whose reply has arrived, an empty array included. */
	List<Integer> loaded = new ArrayList<Integer>() ;
	private ItemGroupHolder itemgroupholder;
	private ItemChildHolder itemchildholder;
	RelativeLayout l_extra;
	ExpandableListView listview ;
	/**
	 * Seeds one empty JSONArray per group so that childlist indices line up with list.
	 */
	public FenleiAdapter(Context context,List<JSONObject> list, RelativeLayout l_extra, ExpandableListView listview)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		for (int i = 0; i < list.size(); i++)
		{
			childlist.add(new JSONArray()) ;
		}
		this.l_extra = l_extra ;
		this.listview = listview ;
	}

	/**
	 * Appends size empty slots to the end of childlist without touching existing slots, and does
	 * not reset loaded.
	 */
	public void setChildlist(int size)
	{
		for (int i = 0; i < size; i++)
		{
			childlist.add(new JSONArray()) ;
		}
	}
	
	
	@Override
	public int getGroupCount() 
	{
		return list.size() ;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Every group has exactly one child, the row that holds the whole subcategory grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return 0;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			ViewGroup parent) 
	{
		if(convertView==null)
		{
			itemgroupholder = new ItemGroupHolder() ;
			convertView = inflater.inflate(R.layout.item_group_fenlei, null);
			convertView.setTag(itemgroupholder) ;
			itemgroupholder.tv_fenlei = (TextView)convertView.findViewById(R.id.tv_fenlei) ;
		}
		else
		{
			itemgroupholder = (ItemGroupHolder)convertView.getTag() ;
		}
		try 
		{
			itemgroupholder.tv_fenlei.setText(list.get(groupPosition).getString("name")) ;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// isExpanded is the value captured when this row was bound, so the toggle relies on the
		// list binding the row again after each expand or collapse.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!isExpanded)
				{
					listview.expandGroup(groupPosition);
				}
				else
					listview.collapseGroup(groupPosition);
			}
		}) ;
		return convertView;
	}
	
	/**
	 * Fetches one group's subcategories; execute receives the category id, the group index as a
	 * string, and the ProgressBar to hide when done, in that order.
	 */
	class ChildTypeTask extends AsyncTask<Object, Object, String>
	{
		int	position ;
		ProgressBar progressbar ;
		@Override
		protected String doInBackground(Object... params) 
		{
			String result=null ;
			if(params[1]==null || !params[0].equals(""))
			{
				if(params[1]==null || !params[1].equals(""))
				{
					position = Integer.parseInt(params[1].toString()) ;
					progressbar = (ProgressBar)params[2] ;
					try
					{
						// A SocketTimeoutException leaves result null, which onPostExecute reports
						// with the failure toast.
						result = HttpRequest.sendGetFormMessage(Url.class_type_sub+"?pid="+params[0],"utf-8") ;
					}
					catch (SocketTimeoutException e)
					{
						e.printStackTrace();
					}
				}
			}
			return result ;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Hidden first, so the spinner stops whether or not the fetch succeeded.
			progressbar.setVisibility(View.GONE) ;
			if(result!=null)
			{
				try 
				{
					ToastUtils.ShowInfoMessage(result) ;
					JSONArray array = new JSONArray(result) ;
					// Builds a new list that copies every slot except position, which takes the
					// new array; with three groups and position 1 the result is [old0, array,
					// old2]. A reply that is not a JSON array throws before loaded is updated, so
					// that group is fetched again on its next bind.
					List<JSONArray> temp_list = new ArrayList<JSONArray>() ;
					for (int i = 0; i < childlist.size(); i++)
					{
						if(i==position)
						{
							temp_list.add(array) ;
						}
						else
						{
							temp_list.add(childlist.get(i)) ;
						}
					}
					childlist = temp_list ;
					loaded.add(position) ;
					// Rebinding makes getChildView find the group in loaded, hide the bar and fill
					// the grid from the new array.
					notifyDataSetChanged() ;
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				ToastUtils.ShowBigToast(context, l_extra, "获取子分类失败", (Activity)context) ;
			}
		}
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) 
	{
		if(convertView==null)
		{
			itemchildholder = new ItemChildHolder() ;
			convertView = inflater.inflate(R.layout.item_child_fenlei, null);
			convertView.setTag(itemchildholder) ;
			itemchildholder.g_layout = (zqGridView)convertView.findViewById(R.id.g_layout) ;
			itemchildholder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar) ;
		}
		else
		{
			itemchildholder = (ItemChildHolder)convertView.getTag() ;
		}
		// Shown on every bind and hidden in the else branch below once the group has data or a
		// reply, so a reused row does not carry over the spinner state of another group.
		itemchildholder.progressBar.setVisibility(View.VISIBLE) ;
		// An empty slot starts a fetch on every bind until a reply arrives; a group whose reply is
		// an empty array is not requested again.
		if(childlist.get(groupPosition).length()==0 && !loaded.contains(groupPosition))
		{
			try 
			{
				// The ProgressBar is passed in rather than read later from itemchildholder,
				// because the next bind overwrites that field.
				new ChildTypeTask().execute(list.get(groupPosition).getString("id"),groupPosition+"",itemchildholder.progressBar) ;
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else
			itemchildholder.progressBar.setVisibility(View.GONE) ;
		JSONArray jarray = childlist.get(groupPosition) ;
		// A fresh grid adapter is made on each bind; while the fetch runs, the grid is given the
		// empty array.
		ChildGridAdapter childgadapter = new ChildGridAdapter(context, jarray) ;
		itemchildholder.g_layout.setAdapter(childgadapter) ;
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return false ;
	}
	
	
	class ItemGroupHolder
	{
		TextView tv_fenlei ;
	}
	
	class ItemChildHolder
	{
		zqGridView g_layout ;
		ProgressBar progressBar ;
	}

}
