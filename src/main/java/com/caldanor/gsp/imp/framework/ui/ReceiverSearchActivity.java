/*
 * Lets the user search for receivers by user name, page through the matches and check some of
 * them, then hands the chosen list back through a local broadcast. Each web call runs on a new
 * thread and posts its result to the main-thread Handler built in handMessage, first under a HAND_
 * code. That message is passed to HandWebServiceData.hand together with the next code to use
 * (GET_USER_SEARCH_SUCCESS or DONE_MORE). The selection starts from the "tempList" extra, is
 * merged with the adapter's checked positions in addReceiver, and is sent by sendBroadCast.
 * handMessage runs in onCreate before any search can start, because the workers post to the
 * handler field.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.adapter.ReceiverSearchAdapter;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.GetGSPUserSearchResult;
import com.caldanor.gsp.imp.framework.bean.Receiver;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HideInputMethod;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReceiverSearchActivity extends SkinBaseActivity implements MyListView.IXListViewListener{
	
	/**
	 * Codes for handler messages. The HAND_ codes carry a raw web result, and the other codes are
	 * the ones named in the HandWebServiceData.hand calls.
	 */
	protected static final int GET_USER_SEARCH_SUCCESS = 0;
	
	protected static final int GET_USER_SEARCH_FAIL = 1;
	
	protected static final int DONE_MORE = 2;
	
	protected static final int GET_USER_SEARCH_MORE_FAIL = 3;

	protected static final int HAND_GET_USER_SEARCH = 4;

	/**
	 * Action of the local broadcast that carries the chosen receivers under the "receiverList"
	 * extra.
	 */
	private static final String ACTION_ADD_RECEIVER = "action_add_receiver";
	
	protected static final int HAND_GET_USER_SEARCH_MORE = 5;
	
	private WebService webService;
	
	private LoadingDialog loadingDialog;
	
	private Handler handler;
	
	/**
	 * Rows shown in the list. Adapter checkedMap keys are positions in this list, and pages are
	 * appended at the end, so a position keeps pointing to the same row while paging.
	 */
	private List<Receiver> receiverList = new ArrayList<Receiver>();
	
	private MyListView searchListView;
	
	private ReceiverSearchAdapter adapter;
	
	/**
	 * Receivers chosen so far, matched by userCode.
	 */
	private List<Receiver> selectReceiverList = new ArrayList<Receiver>();
	
	private List<Receiver> tempList;
	
	/**
	 * Last trimmed query, reused by onLoadMore so that later pages belong to the same search.
	 */
	private String userName;
	
	private Button selectAllBt;
	
	private LinearLayout selectAllLayout;
	
	private EditText searchEdit;
	
	/**
	 * Next page to request on load-more. It is set to 2 when page 1 shows a list, and it goes up
	 * by one for each non-empty extra page.
	 */
	private int searchPage = 1;
	
	/**
	 * Rows of the most recent extra page.
	 */
	private List<Receiver> tempReceiverList = new ArrayList<Receiver>();
	
	private Boolean isCanLoadMore = false;
	
	/**
	 * Select-all toggle state, which is applied again to rows that arrive later by load-more.
	 */
	private Boolean isSelectAll = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NativeApplication)getApplicationContext()).addActivity(this);
        setContentView(R.layout.activity_select_receiver);
        // reload sets skin colours on header views, so it must come after setContentView.
        reload();
        searchListView = (MyListView) findViewById(R.id.receiver_search_list);
        // Pull to refresh and load more stay off until a search returns more than one row.
        searchListView.setPullRefreshEnable(false);
        searchListView.setPullLoadEnable(false);
        loadingDialog = new LoadingDialog(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, //
            		View view, int arg2, long arg3) {
            	// Tapping anywhere on a row flips that row's checkbox.
            	CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            	checkBox.setChecked(!checkBox.isChecked());
            }
        });
        selectAllBt = (Button) findViewById(R.id.select_all_bt);
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
        webService = new WebServiceImpl(this);
        handMessage();
        if (getIntent().hasExtra("tempList")) {
			tempList = (List<Receiver>) getIntent().getExtras().getSerializable("tempList");
			// Both fields now refer to the same list object, so receivers added in addReceiver
			// also count as already selected in later markRepeatItem calls.
			selectReceiverList = tempList;
		}
    }
    
    @SuppressLint("HandlerLeak")
    private void handMessage() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Every reply ends the wait, so the loading dialog is dismissed before any branch
                // runs, including the failure branches.
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                switch (msg.what) {
                    case GET_USER_SEARCH_SUCCESS:
                        receiverList = ((GetGSPUserSearchResult) msg.obj).getReceiverList();
                        // There are three outcomes: no match hides select-all, exactly one match
                        // is taken at once and the screen closes, and more than one match builds a
                        // fresh adapter and turns on load-more.
                        if (receiverList.size() < 1) {
                            MyToast.showToast(getApplicationContext(), getString(R.string.no_receiver_searched));
                            selectAllLayout.setVisibility(View.GONE);
                        } else if (receiverList.size() == 1) {
                        	// addReceiver adds this single receiver unless its userCode is already
                        	// selected, and the broadcast is sent in either case.
                        	addReceiver();
							sendBroadCast();
							ReceiverSearchActivity.this.finish();
                        } else {
                            adapter = new ReceiverSearchAdapter(ReceiverSearchActivity.this, receiverList);
                            searchListView.setAdapter(adapter);
                            // Rows whose userCode is already in tempList start checked.
                            markRepeatItem(tempList, receiverList, adapter);
                            searchListView.setXListViewListener(ReceiverSearchActivity.this);
                            searchListView.setPullLoadEnable(true);
                            // Page 1 is now shown, so the first load-more asks for page 2.
                            searchPage = 2;
                            selectAllLayout.setVisibility(View.VISIBLE);
                        }
                        break;

                    case GET_USER_SEARCH_FAIL:

                        break;
                        
                    case DONE_MORE:
                    	tempReceiverList = ((GetGSPUserSearchResult) msg.obj).getReceiverList();
                    	if (tempReceiverList.size() > 0) {
                    		// Example: with searchPage at 2, a non-empty page 2 moves it to 3. An
                    		// empty page turns off load-more and leaves it at 2.
                    		searchPage = searchPage + 1;
                    		// Appending at the end keeps the positions of earlier rows, so their
                    		// checkedMap entries still name the same receivers.
                    		receiverList.addAll(receiverList.size(), tempReceiverList);
                    		// With select-all on, setSelectAll is called again now that the
                    		// appended rows are in the list. Otherwise only rows matching tempList
                    		// are marked.
                    		if (isSelectAll) {
								adapter.setSelectAll(isSelectAll);
							} else {
								markRepeatItem(tempList, receiverList, adapter);
							}
                    		adapter.notifyDataSetChanged();
						} else {
							searchListView.setPullLoadEnable(false);
							MyToast.showToast(ReceiverSearchActivity.this, R.string.no_more_data);
						}
                    	// Ends the load-more state whether or not the page had rows.
                    	searchListView.stopLoadMore();
                    	break;
                    	
                    case GET_USER_SEARCH_MORE_FAIL:
                    	searchListView.stopLoadMore();
                    	break;
                    	
					case HAND_GET_USER_SEARCH:
						HandWebServiceData.hand(ReceiverSearchActivity.this, ((GetGSPUserSearchResult) msg.obj)
								.getResultMap(), handler, GET_USER_SEARCH_SUCCESS, null, null, msg.obj, null, null);
						break;
						
					case HAND_GET_USER_SEARCH_MORE:
						// Unlike the first search, this call also names GET_USER_SEARCH_MORE_FAIL,
						// whose branch stops the load-more footer.
						HandWebServiceData.hand(ReceiverSearchActivity.this, ((GetGSPUserSearchResult) msg.obj)
								.getResultMap(), handler, DONE_MORE, GET_USER_SEARCH_MORE_FAIL, null, msg.obj, null,	null); 
						break;

                    default:
                        break;
                }
            }

        };
    }
    
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_layout:
        	HideInputMethod.hide(this);
            finish();
            break;
            
        case R.id.ok_bt:
        	HideInputMethod.hide(this);
            // The selection is merged before the size check, so unchecking rows can empty it and
            // skip the broadcast. The screen closes either way.
            addReceiver();
            if (selectReceiverList != null && selectReceiverList.size() > 0) {
				sendBroadCast();
			}
            finish();
            break;

        case R.id.search_bt:
        	// Kept in the field for later load-more pages.
        	userName = searchEdit.getText().toString().trim();
        	// Old results and their checks are cleared and load-more is turned off before the input
        	// is checked, so an empty query also leaves an empty list.
        	if (receiverList != null && adapter != null) {
				receiverList.clear();
				adapter.getCheckedMap().clear();
				adapter.notifyDataSetChanged();
				searchListView.setPullLoadEnable(false);
			}
        	if (TextUtils.isEmpty(userName)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.content_cannot_null));
				break;
			}
        	// Without a network searchUser does nothing, which leaves the cleared list and shows
        	// no dialog.
        	searchUser(userName);
            break;
            
        case R.id.select_all_bt:
        	// Flips the flag, and the label then offers the opposite action.
        	isSelectAll = isSelectAll?false:true;
			if (isSelectAll) {
				selectAllBt.setText(getString(R.string.cancel_select_all));
			} else {
				selectAllBt.setText(getString(R.string.select_all));
			}
			adapter.setSelectAll(isSelectAll);
			break;
			
        default:
            break;
        }
    }
    
    private void sendBroadCast() {
    	Intent intent = new Intent(ACTION_ADD_RECEIVER);
		// Cast so that the List can be stored as a Serializable extra. Listeners read it under the
		// "receiverList" key.
		intent.putExtra("receiverList", (Serializable)selectReceiverList);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

    /**
     * Merges the current choices into selectReceiverList, matching receivers by userCode. With
     * exactly one search result, that result is added unless its userCode is already present.
     * Otherwise checkedMap keys are positions in receiverList: checked rows are added unless their
     * userCode is already present, and unchecked rows have matching entries removed.
     */
    private void addReceiver() {
    	if (receiverList.size() == 1) {
			boolean isExist = false;
			for (int i = 0; i < selectReceiverList.size(); i++) {
				if (selectReceiverList.get(i).getUserCode().equals(receiverList.get(0).getUserCode())) {
					isExist = true;
				}
			}
			if (!isExist) {
				selectReceiverList.add(receiverList.get(0));
			}
		} else {
			if (adapter != null) {
				Map<Integer, Boolean> checkedMap = adapter.getCheckedMap();
				Set<Integer> keySet = checkedMap.keySet();
				// Example: checkedMap {0=true, 3=false} adds row 0 if its userCode is new, and
				// removes any selected receiver that has row 3's userCode.
				for (int ks : keySet) {
					Receiver receiver = receiverList.get(ks);
					if (checkedMap.get(ks)) {
						boolean isExist = false;
						for (int i = 0; i < selectReceiverList.size(); i++) {
							if (selectReceiverList.get(i).getUserCode().equals(receiver.getUserCode())) {
								isExist = true;
							}
						}
						if (!isExist) {
							selectReceiverList.add(receiver);
						}
					} else {
						for (int i = 0; i < selectReceiverList.size(); i++) {
							if (selectReceiverList.get(i).getUserCode().equals(receiver.getUserCode())) {
								selectReceiverList.remove(i);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Always fetches page 1. The result goes with HAND_GET_USER_SEARCH to the handler, so a
	 * load-more still running cannot swap it.
	 */
	private void searchUser(final String userName) {
        if (CheckNetStatus.isNetworkConnected(this)) {
        	loadingDialog.show();
        	new Thread(new Runnable() {
				public void run() {
					GetGSPUserSearchResult result = webService.searchGSPUser(userName, 1);
					// Reading the field once means the null check and the send use the same
					// reference, even if onDestroy clears handler in between.
					Handler h = handler;
					if (h != null) {
						h.sendMessage(Message.obtain(null, HAND_GET_USER_SEARCH, result));
					}
				}
			}).start();
        }
    }

	@Override
	public void onRefresh(MyListView listView) {
		
	}

	@Override
	public void onLoadMore(MyListView listView) {
		// Without a network the footer is stopped at once. Otherwise the page in searchPage is
		// fetched for the stored userName.
		if (CheckNetStatus.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					GetGSPUserSearchResult result = webService.searchGSPUser(userName, searchPage);
					Handler h = handler;
					if (h != null) {
						h.sendMessage(Message.obtain(null, HAND_GET_USER_SEARCH_MORE, result));
					}
				}
			}).start();
        } else {
        	listView.stopLoadMore();
        }
	}
	
	/**
	 * Checks every row of resultList whose userCode appears in selectedList. Rows without a match
	 * keep their current state, and nothing is unchecked here.
	 */
	private void markRepeatItem(List<Receiver> selectedList, List<Receiver> resultList, ReceiverSearchAdapter adapter) {
		for (int i = 0; i < selectedList.size(); i++) {
			String userCode = selectedList.get(i).getUserCode();
			for (int j = 0; j < resultList.size(); j++) {
				if (resultList.get(j).getUserCode().equals(userCode)) {
					Map<Integer, Boolean> checkedMap = adapter.getCheckedMap();
					// Example: if selectedList holds userCode A and result rows 0 and 4 both have
					// A, keys 0 and 4 are set to true.
					checkedMap.put(j, true);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
    protected void reload() {
        // The skin defaults to blue when no preference was saved. Blue uses one set of header
        // resources, and any other value uses the alternate set.
        int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
        Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
        ((RelativeLayout) findViewById(R.id.header_layout)).setBackgroundResource(isDefault ? R.color.header_background1 :R.drawable.header_footer_bg);
        ((ImageView) findViewById(R.id.back_bt)).setImageResource(isDefault? R.drawable.icon_left_arrow1_nor :R.drawable.backlayout_image_seclector);
        ((TextView) findViewById(R.id.header_text)).setTextColor(getResources().getColor(isDefault ? R.color.text_white :R.color.text_black));
        ((Button) findViewById(R.id.ok_bt)).setTextColor(isDefault ? getResources().getColorStateList(R.drawable.backlayout_text_seclector1) :getResources().getColorStateList(R.drawable.backlayout_text_seclector));
        ((Button) findViewById(R.id.ok_bt)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector :getResources().getColor(R.color.none_color));
        ((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both workers check this field before posting, so replies that arrive after destroy are
        // dropped.
        if (handler != null) handler = null;
    }
    
}
