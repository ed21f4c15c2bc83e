/*
 * Shows the signed-in member's own travel notes in a pull-to-refresh list, page by page, with add,
 * edit and delete actions. loadTravelNotes first fills the list from the page cached in
 * CommonVoDao, then posts the same page number to the server, replaces that cache row and rebuilds
 * displayedNotes from allNotes. The pull, last-item and resume paths share pageNo, appendingPage,
 * hasMore and idle. A call made while a request is pending returns early, because idle is cleared
 * at the start and restored in onFinish. Deleted note ids are kept as a comma string in a separate
 * cache row and filter the cached pages.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员中心-我的游记
 */
public class MemberTravelListActivity extends DetailActivity{
	private ClickListener clickListener;
	//是否刷新
	public static boolean needRefresh = false;
	//请求的当前页
	private int pageNo;
	
    //下拉列表
	private PullToRefreshListView listView;
	private LinearLayout emptyView;//空状态view
	private MultiStateView multiStateView;
	
	private TravelNoteAdapter adapter; 
	//所有的游记
	private List<TravelNoteListResult> allNotes = new ArrayList<TravelNoteListResult>();
	//当前显示的游记
	private List<TravelNoteListResult> displayedNotes = new ArrayList<TravelNoteListResult>();
	//是否还有新的数据需要加载
	private boolean hasMore;
	private LastItemVisibleListener lastItemListener = null;
	//true表示是加载下一页的请求
	private boolean appendingPage = false;
	
	/**
	 * Key columns for the cached list pages. Before each lookup, data_page_no is overwritten with
	 * the page being loaded, so both the lookup and the delete on success target that one page.
	 */
	Map<String,Object> requestCache = new HashMap<String,Object>(); 
	private CommonVoDao cacheDb;
	
	//保存已删除的数据（只保存id）的数据类型
	private String deleteDataType = "member_delete_travel_note_ids";
	private Map<String,Object> deleteCacheKey = new HashMap<String,Object>();
	/**
	 * Comma-separated ids with a trailing comma, e.g. "12,34,". Read once in onCreate and appended
	 * to in deleteNote.
	 */
	private String deletedIds;
	/**
	 * Shared by every row's listener. The delete button replaces it, and the dialog's cancel and
	 * confirm buttons dismiss it.
	 */
	private AlertDialog deleteDialog;
	
	/** 是否可以连续发送请求*/
	private boolean idle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_travel);
		clickListener = new ClickListener();
		pageNo = 1;
		needRefresh = false;
		
		cacheDb = new CommonVoDao(this);
		requestCache.put("uId", BaseVo.getuId());
		requestCache.put("aty", "member_travel_list_activity");
		requestCache.put("data_type", "member_travel_list");	
		
		deleteCacheKey.put("uId", BaseVo.getuId());
		deleteCacheKey.put("aty", "member_travel_list_activity");
		deleteCacheKey.put("data_type", deleteDataType);
		List<CommonVo>  deleteLocals = cacheDb.findByColumns(deleteCacheKey);
		// Only the first matching row is read; deleteNote deletes before it saves, so the id list
		// stays in a single row.
		if(deleteLocals != null&&deleteLocals.size()>0){
			deletedIds = deleteLocals.get(0).getData();	
		}
		initViews();
		
		loadTravelNotes(true);
	}


	
	@Override
	protected void onResume() {
		super.onResume();
		// needRefresh is a static flag that is read and cleared here; when set, page 1 is reloaded
		// without the full-screen loading state. If a request is still running, pageNo is left
		// alone and loadTravelNotes returns at once.
		if(needRefresh){
			//需要刷新并重新加载第一页数据
			needRefresh = false;
			if(idle){
				pageNo = 1;
			}
			loadTravelNotes(false);
		}
	}
	
	//初始化页面视图组件
	@SuppressLint("ResourceAsColor") 
	private void initViews(){
		setTitle(R.string.my_travel);//标题
		setRight1Button(true);//添加游记按钮
		setRight1Button("添加游记");
		setRight1ButtonColor(R.color.green);
		setRight1Button(clickListener);
		
		multiStateView = (MultiStateView)findViewById(R.id.view_multiState);
		multiStateView.setRefreshListener(clickListener);
		listView = (PullToRefreshListView) findViewById(R.id.prl_travel_list);		
		// The adapter holds displayedNotes itself rather than a copy, so changes to that list
		// appear after notifyDataSetChanged.
		listView.setAdapter(adapter = new TravelNoteAdapter(displayedNotes));
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullRefreshListener());
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setEmptyView(null);//不需要空的view
		listView.setOnItemClickListener(new ItemClickListener());
		
		lastItemListener = new LastItemVisibleListener();
		listView.setOnLastItemVisibleListener(lastItemListener);
		emptyView = (LinearLayout)findViewById(R.id.ll_no_travel);
	}
	
	/**
	 * 列表大项点击事件监听器
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
      
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  // Subtracts one so the first note row maps to index 0 of displayedNotes.
		  TravelNoteListResult vo = displayedNotes.get(position-1);//非列表头  
		 
		  Intent intent = new Intent();
		  intent.putExtra("travel_note_id", vo.getId());
		  intent.setClass(MemberTravelListActivity.this, TravelDetailActivity.class);
		  startActivity(intent);
		
	  }		
	}
	
	//获取我的游记列表
	private void loadTravelNotes(final boolean isFirst){
		// A second load while one is pending only ends the pull animation; pageNo and both lists
		// are untouched.
		if(!idle){//还有未完成的请求，忽略
			listView.onRefreshComplete();//立即释放刷新
			return ;
		}
		// Cleared here and set back only in onFinish of the handler below.
		idle = false;
		if(isFirst){
			multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		}
		// The cache lookup is keyed by page, e.g. pageNo 2 finds only the row saved for page 2.
		requestCache.put("data_page_no", pageNo);
		List<CommonVo>  localtravels = cacheDb.findByColumns(requestCache);
		// appendingPage becomes true only when a cached page was shown and pageNo was already
		// advanced past it.
		appendingPage = false;
		if(localtravels != null&&localtravels.size() > 0){
			String result = localtravels.get(0).getData();	
			if(result!=null){
               RestResult<List<TravelNoteListResult>> notes = JsonHelper.
               fromJson(result, new TypeToken<RestResult<List<TravelNoteListResult>>>() {}.getType());
               if(notes != null&&notes.isSucceed()){
            	   //有效的缓存数据
            	   if(isFirst){
            		   multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            	   }
            	   List<TravelNoteListResult> noteList = notes.getData();
                   if(noteList!=null){
                	   if(pageNo == 1){
                		   displayedNotes.clear();
                		   allNotes.clear();
                	   }
                	   if(!TextUtils.isEmpty(deletedIds)){
                		   //过滤已删除（按逗号分隔的完整id匹配）
                		   List<TravelNoteListResult> deletedNotes = new ArrayList<TravelNoteListResult>();
                		   for(TravelNoteListResult item:noteList){
                                // Prefixing a comma makes the match whole-id: for deletedIds
                                // "12,34," the text is ",12,34,", which contains ",34," but not
                                // ",4,".
                                if((","+deletedIds).contains(","+String.valueOf(item.getId())+",")){
                                	deletedNotes.add(item);
                                }
                		   }
                		   if(noteList.size()>0){
						noteList.removeAll(deletedNotes);
					}
                	   }
                       displayedNotes.addAll(noteList);
                       adapter.notifyDataSetChanged();//数据有变，更新view
                       // After a cache hit, pageNo already points to the next page, so the request
                       // below re-fetches the page just shown. Example: pageNo 1 with a cache hit
                       // becomes 2, and page_no 1 is sent.
                       pageNo++;//当前已加载到的页数
                       appendingPage = true;//表示下一页数据请求
                   }
               }
			}
		}
		
		//后台请求数据
		Request_Params params = new Request_Params(true);
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
		params.put("page_size", "10");
		
		//如果是加载下一页，则使用缓存的pageno
		params.put("page_no", String.valueOf(appendingPage?(pageNo-1):pageNo));
		// Set back to true before every request and narrowed only by a successful response, so
		// after a failure the last-item listener can try again.
		hasMore = true;
		HttpHelper.post(this, AppConfig.travelNotesMineUrl, params, 
				new LoadingResponseHandler(this, isFirst){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The cached row for this page is dropped before parsing, so even an unparseable
				// response leaves no old copy of that page.
				cacheDb.deleteByColumns(requestCache);//删除以前缓存的数据 
				
				RestResult<List<TravelNoteListResult>> result = 
						JsonHelper.fromJson(content, new TypeToken<RestResult<List<TravelNoteListResult>>>(){}.getType());
				if(result == null){
					// The error state appears only for a first load with no cached page on screen;
					// otherwise the rows already shown stay.
					if(isFirst){
						if(!appendingPage)
						   multiStateView.showErrorState(1, "获取游记列表失败");
					}
				}else{
					if(result.isSucceed()){
						if(isFirst){
							if(!appendingPage)
							   multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
						}
						//返回的总记录数为每页显示的条数，即可继续请求下一页
						hasMore = result.getTotal_count()>=10;
						List<TravelNoteListResult> noteList = result.getData();
						if(noteList!=null){
							// The same page number that was sent in the request.
							int dataPageNo = appendingPage?pageNo-1:pageNo;
							if(dataPageNo == 1){
								//第一页
							   displayedNotes.clear();//先清空旧数据
							   allNotes.clear();
							}
							// Network pages accumulate in allNotes, and displayedNotes is rebuilt
							// from it, replacing any cached rows shown for this page. The
							// deleted-id filter runs only on cached pages.
							allNotes.addAll(noteList);
							displayedNotes.clear();//再取全部数据显示
							displayedNotes.addAll(allNotes);
						//缓存数据到本地
						   CommonVo notesData = new CommonVo();
						   notesData.setuId(BaseVo.getuId());
						   long currentPage = appendingPage?(pageNo-1):pageNo;
						   notesData.setData_page_no(currentPage);
						   notesData.setAty("member_travel_list_activity");
						   // The raw response text is stored, so the next visit parses it the same
						   // way as a fresh response.
						   notesData.setData(content);
						   notesData.setData_type("member_travel_list");	
						   cacheDb.save(notesData);
						   
						   // When a cache hit already advanced pageNo, it is not advanced a second
						   // time.
						   if(!appendingPage){
							   //下一页加载
							 pageNo++;   
						   }
						}
					}else{
						if(isFirst){
							if(!appendingPage)
							multiStateView.showErrorState(1, 
									StringUtils.isEmpty(result.getRet_msg())?"获取游记列表失败":result.getRet_msg());
						}
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Logger.logError("isFirst: "+isFirst+" isAdd:"+appendingPage);
				if(isFirst){
					if(!appendingPage)
					multiStateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
				}//否则只是ListView内容加载错误
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure. It updates the empty-view toggle, stops the pull
				// indicator and allows the next load.
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				idle = true;
			}
		} );
	}
	
	//删除游记
	private void deleteNote(final TravelNoteListResult note){

		Request_Params params = new Request_Params(true);
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
		params.put("id", String.valueOf(note.getId()));
		HttpHelper.get(this, AppConfig.travelNotesDeleteUrl, params, 
				new LoadingResponseHandler(this, true){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				RestResult<Object> result = 
						JsonHelper.fromJson(content,  new TypeToken<RestResult<Object>>(){}.getType());
				// On success the same note object is removed from both lists.
				if(result != null && result.isSucceed()){
					displayedNotes.remove(note);
					allNotes.remove(note);
					adapter.notifyDataSetChanged();
					//记录已删除游记
        		    if(deletedIds == null){
        		    	deletedIds = "";
        		    }
        		    // Each id is appended with a trailing comma, e.g. "12," then "12,34,", which
        		    // is the form the filter in loadTravelNotes expects after prefixing a comma.
        		    deletedIds += String.valueOf(note.getId())+",";
        		    CommonVo notesData = new CommonVo();
					notesData.setuId(BaseVo.getuId());
					notesData.setAty("member_travel_list_activity");
					notesData.setData_type(deleteDataType);
					notesData.setData(deletedIds);
					//先删除
					cacheDb.deleteByColumns(deleteCacheKey);
					cacheDb.save(notesData);
				}else{
				    // A null parse result shows the generic message; otherwise the server's
				    // ret_msg is shown.
				    ToastUtils.showToast(context, result == null ? "删除游记失败，请稍候重试" : result.getRet_msg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtils.showToast(context, "删除游记失败，请稍候重试");
			}
			
		} );
	}
	
	/**
	 * 列表头部(下拉加载)监听器
	 */
	class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// pageNo is reset only when idle, so a pull during a running request doesn't change
			// the page that request will store.
			if(idle){
				pageNo = 1;//从第一页开始数据请求
			}
			// Passing true lets the loading and error states show in the MultiStateView.
			loadTravelNotes(true);			
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Loads whatever page pageNo points to, which the previous load already advanced.
			loadTravelNotes(false);
		}
		
	}
	
	/**
	 * 列表底部(上拉加载)监听器
	 */
	public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener{

		@Override
		public void onLastItemVisible() {
			// hasMore turns false only after a successful response with a total_count below 10.
			if(hasMore){
				loadTravelNotes(false);
			}
		}
		
	}


	/**
	 * 游记列表适配器
	 */
	 class TravelNoteAdapter extends BaseAdapter{
		private List<TravelNoteListResult> notes;
		private LayoutInflater inflater;
		

		/**
		 * Keeps the caller's list, not a copy; the activity passes displayedNotes.
		 */
		public TravelNoteAdapter(List<TravelNoteListResult> notes) {
			this.notes = notes;
			inflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return notes.size();
		}


		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@SuppressLint({ "InflateParams", "ResourceAsColor" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_member_travelnote, null);
				holder.coverImage = (ImageView)convertView.findViewById(R.id.item_image);
				holder.titleText = (TextView)convertView.findViewById(R.id.tv_note_title);
				holder.authorText = (TextView)convertView.findViewById(R.id.tv_note_uer_name);
				holder.timeText = (TextView)convertView.findViewById(R.id.tv_note_time);
				holder.deleteButton = (MyTextView)convertView.findViewById(R.id.tv_del);
				holder.editButton = (MyTextView)convertView.findViewById(R.id.tv_edit);
				holder.stateText = (TextView)convertView.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			TravelNoteListResult note = notes.get(position);
			// Requests the cover through resizeImageUrl at 720 by 405.
			ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrl(note.getLogo_rsurl(), 720.0F, 405.0F),
					holder.coverImage,options); //加载封面图片
			holder.titleText.setText(note.getTitle()==null?"":note.getTitle()); //游记标题			
			// The author line is hidden when user_name is null; when it is shown, the name goes
			// through maskString with arguments 1 and 1.
			if(note.getUser_name() == null){
				holder.authorText.setVisibility(View.GONE);
			}else{
				holder.authorText.setVisibility(View.VISIBLE);
				//有user_name，则取user_name,否则取intro3
				holder.authorText.setText("作者  "+(note.getUser_name()==null?(note.getIntro3()==null?"":AppUtils.maskString(note.getIntro3(), 4, 2)):AppUtils.maskString(note.getUser_name(), 1, 1))); //作者
			}
			holder.timeText.setText(AppUtils.formatDate(note.getCreate_time(),"yyyy.MM.dd"));
			// A new listener is made on every bind and captures this row's note, so a recycled
			// view acts on the note it currently shows.
			ItemBtnClickListener listener = new ItemBtnClickListener(note);
			holder.deleteButton.setOnClickListener(listener);
				//草稿、审核未通过、已发布的游记可编辑
				if(note.getState() == -25 
						|| note.getState()== 10 || note.getState() == 50){			
					
					holder.editButton.setVisibility(View.VISIBLE);
					holder.editButton.setOnClickListener(listener);
				}else{
					holder.editButton.setVisibility(View.GONE);
				}
			//状态处理
			if(note.getState() == 0){//待审批
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText("待审核");
				holder.stateText.setBackgroundColor(getResources().getColor(R.color.green));
			}else if(note.getState() == -25){//草稿
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText("草稿");
				holder.stateText.setBackgroundColor(getResources().getColor(R.color.content_text));
			}else if(note.getState() == 50){//已发布
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText("已发布");
				holder.stateText.setBackgroundColor(getResources().getColor(R.color.green));
			}else if(note.getState()==10){//不通过
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText("审核未通过");
				holder.stateText.setBackgroundColor(getResources().getColor(R.color.content_text));
			}
			
			//测量状态标签宽度
			int width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			holder.stateText.measure(width,height);
			int stateWidth = holder.stateText.getMeasuredWidth();//状态的宽度，加上边距即为游记名称最大右边距
			// The title's right margin is the label width plus 6 dp, so the title text ends before
			// the state label.
			int maxMarginRight = stateWidth + AppUtils.dpToPx(context, 6.0F); 
	        // The cast requires the title's parent in item_member_travelnote to be a FrameLayout.
	        FrameLayout.LayoutParams layoutparams1 = (FrameLayout.LayoutParams) holder.titleText.
	        		getLayoutParams();
	        layoutparams1.rightMargin = maxMarginRight; 
	        holder.titleText.setLayoutParams(layoutparams1); 
			
			return convertView;
		}
		
		/**
		 * 列表项按钮点击事件监听器
		 */
		class ItemBtnClickListener implements View.OnClickListener{
			//删除对应的游记
			private TravelNoteListResult note;
			
			public ItemBtnClickListener(TravelNoteListResult note) {
				this.note = note;
			}

			@Override
			public void onClick(View v) {
				// One listener serves the row's delete and edit buttons and also the two buttons
				// of the dialog it opens, so confirming deletes this row's note.
				switch(v.getId()){
				    case R.id.tv_del://删除游记
					     // The custom layout is set on the window after show(), and the cancel and
					     // confirm views are then looked up in that window.
					     deleteDialog = new AlertDialog.Builder(context).create();
				         deleteDialog.show();
                         Window window = deleteDialog.getWindow();
                 		 window.setContentView(R.layout.view_travel_del_dialog);
                 		 TextView cancelText = (TextView) window.findViewById(R.id.tv_cancel);
                 		 cancelText.setOnClickListener(this);
                 		 TextView sureTxt = (TextView) window.findViewById(R.id.tv_sure);
                 		 sureTxt.setOnClickListener(this);
                 		 break;
                    case R.id.tv_cancel:
                    	 if(deleteDialog.isShowing()){
				    	    deleteDialog.dismiss();
                    	 }
				        break;
                    case R.id.tv_sure:
                    	// The request starts before the dialog closes; the list changes only when
                    	// the server reports success.
                    	deleteNote(note);
                    	if(deleteDialog.isShowing()){
               		      deleteDialog.dismiss();
                        }
               	       break;
				    case R.id.tv_edit:
					     Intent intent = new Intent(MemberTravelListActivity.this, TravelEditActivity.class);
					     //编辑游记，传入本游记的id
					     intent.putExtra("travel_note_id", note.getId());
					     startActivity(intent);
					     break;
				}
			}
		}
		/**
		 * 单个列表项view
		 */
		class ViewHolder{
			ImageView coverImage; //封面图片
			TextView titleText; //标题
			TextView authorText;//作者
			TextView timeText; //时间
			MyTextView deleteButton;//删除按钮
			MyTextView editButton;//编辑游记按钮
			TextView stateText;//状态
		}
		
		@Override
        public void notifyDataSetChanged() {
                    super.notifyDataSetChanged();
                    if(displayedNotes==null||displayedNotes.size()==0){
                	   emptyView.setVisibility(View.VISIBLE);
                	   listView.setVisibility(View.GONE);
                    }else{
                	   emptyView.setVisibility(View.GONE);
                	   listView.setVisibility(View.VISIBLE);
                    } 
        }
	}
	
	//添加游记等事件监听器
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
            switch(v.getId()){
            case R.id.btn_right1://游记添加
            	{
            		Intent intent = new Intent(MemberTravelListActivity.this, TravelAddActivity.class);
            		startActivity(intent);
            	}
            	break;
        	// Clicks from the MultiStateView refresh control land here and restart a first load.
        	default: //多视图容器点击事件处理
        	  loadTravelNotes(true);
            }
		}
	}
	
}
