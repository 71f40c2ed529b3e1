/*
 * Relays calls from one part of the app to at most one registered listener of each kind, through a
 * single shared instance: a refresh-button controller and an unread-count listener. Each
 * forwarding method does nothing while its listener is unset, and a new registration replaces the
 * old one.
 */
package com.elveza.android.news.thirdmarket.bean;

public class ActivityCallBridge {
	private OnUnreadNewsCount mCallback;
	private RefreshButtonControl refreshControl;
    public static ActivityCallBridge mBridge = null;  
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ActivityCallBridge getInstance(){
        if(mBridge == null){
        	mBridge = new ActivityCallBridge ();  
        }  
        return mBridge ;  
    }
    
    private ActivityCallBridge(){  
        super();  
    }
    
    public interface RefreshButtonControl
    {
        public void showRefreshButton();

        public void hideRefreshButton();
    }

    /**
     * true calls showRefreshButton and false calls hideRefreshButton.
     */
    public void changeRefreshButtonState(boolean isRefreshing){
        if (refreshControl!= null)
        {
            if (isRefreshing)
                refreshControl.showRefreshButton();
            else
            	refreshControl.hideRefreshButton();
        }
    }

    public interface OnUnreadNewsCount{
		public void getUnReadNewsCount(int newsUnRead ,int announcementUnRead);
	}

	public void getUnReadNewsCount(int count1, int count2) {
		if(mCallback!=null){
			mCallback.getUnReadNewsCount(count1, count2);
		}
	}
	public void setRefreshButtonControl(RefreshButtonControl control){
		this.refreshControl = control;
    }
	
	public void removeRefreshButtonControl(){
		this.refreshControl = null;
	}
	
	
	public void setOnMethodCallback(OnUnreadNewsCount callback){
		this.mCallback = callback;
	}
	
	public void removeOnMethodCallback(){
		this.mCallback = null;
	}
	
}
