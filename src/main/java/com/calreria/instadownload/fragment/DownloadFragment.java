/*
 * The fragment takes a post link, pasted from the clipboard or typed, and resolves it through
 * Utils into a poster image link, a map of media links and a media type. It then offers saving the
 * image or video, or reposting. A paste or the check button starts CheckUrlAsyncTask: its
 * background step doCheck fills linkPoster, linkMedia and type, and its completion step update
 * shows the poster and chooses which buttons appear. The save buttons open a name dialog that
 * passes the chosen link and name to Utils.download. These fields are shared, so saving and
 * reposting act on the result of the last completed check.
 */
package com.calreria.instadownload.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.instadownload.MainActivity;
import com.rallevel.instadownload.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calreria.instadownload.loader.ImageLoader;
import com.calreria.instadownload.util.Constants;
import com.calreria.instadownload.util.Utils;

import java.util.HashMap;

@SuppressLint("NewApi")
public class DownloadFragment extends Fragment implements View.OnClickListener{
	/**
	 * Key under which create stores the page number in the arguments bundle.
	 */
	public static final String ARG_PAGE = "page";
	/**
	 * VIDEO and IMAGE are the save kinds passed as typeSave through createNameDialog to
	 * Utils.download; they are separate from the media type string held in type.
	 */
	public final int VIDEO = 0;
	public final int IMAGE = 1;
	private String linkShare = "";
	/**
	 * Holds the "media_type" value from the last check; update recognises only "image" and
	 * "video", and any other value, including empty, shows the invalid-link state.
	 */
	private String type = "";
	private String linkPoster = "";
	HashMap<String, String> linkMedia;
	public MainActivity mActivity;
	public ImageLoader imageLoader;
	 ViewGroup viewGroup;
	 private AdView adsBanner;
	 String filePath = "";
	 /**
	  * Set by update from the image loader's result, cleared to empty for an unrecognised type,
	  * and handed to Utils.postImage when reposting.
	  */
	 String fileCachePath = "";
	 /**
	  * Factory that stores the page number in the new fragment's arguments before returning it.
	  */
	 public static DownloadFragment create(int pageNumber){
		 DownloadFragment fragment =  new DownloadFragment();
			Bundle args = new Bundle();
	        args.putInt(ARG_PAGE, pageNumber);
	        fragment.setArguments(args);
	        return fragment;
	    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        // Lifting every thread-policy restriction lets the Utils network calls and image loading
        // run on the main thread without a StrictMode violation; update relies on this when
        // ImageLoader fetches the poster outside the AsyncTask.
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		viewGroup = (ViewGroup) inflater.inflate(R.layout.page_download, container,false);
		EditText etLink = (EditText) viewGroup.findViewById(R.id.etLink);
		adsBanner = (AdView) viewGroup.findViewById(R.id.adsBanner);
	      etLink.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// An empty field offers the demo-link copy button and a non-empty one offers
					// the check button; clearing the field back to length 0 swaps them back.
					if(s.length() == 0){
						viewGroup.findViewById(R.id.btnCheckURL).setVisibility(View.GONE);
						viewGroup.findViewById(R.id.btnCopyDemoURL).setVisibility(View.VISIBLE);
					}else{
						viewGroup.findViewById(R.id.btnCheckURL).setVisibility(View.VISIBLE);
						viewGroup.findViewById(R.id.btnCopyDemoURL).setVisibility(View.GONE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
		});
		ImageView ivPoster = (ImageView) viewGroup.findViewById(R.id.ivPoster);
		// The poster view is forced to a square of sizeMax by sizeMax pixels.
		int sizeMax = Utils.calculateImageSize(mActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeMax, sizeMax);
		ivPoster.setLayoutParams(params);
		Button btnPaste = (Button) viewGroup.findViewById(R.id.btnPaste);
		Button btnRepost = (Button) viewGroup.findViewById(R.id.btnRepost);
		Button btnCheckURL = (Button) viewGroup.findViewById(R.id.btnCheckURL);
		Button btnCopyDemoURL = (Button) viewGroup.findViewById(R.id.btnCopyDemoURL);
		Button btnSaveImage = (Button) viewGroup.findViewById(R.id.btnSaveImage);
		Button btnSaveVideo = (Button) viewGroup.findViewById(R.id.btnSaveVideo);
		btnPaste.setOnClickListener(this);
		btnRepost.setOnClickListener(this);
		btnCheckURL.setOnClickListener(this);
		btnCopyDemoURL.setOnClickListener(this);
		btnSaveImage.setOnClickListener(this);
		btnSaveVideo.setOnClickListener(this);
		adsBanner.loadAd(new AdRequest.Builder().build());
        return viewGroup;
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the check, save and repost actions do nothing while
		// Utils reports no network.
		switch (v.getId()) {
		case R.id.btnPaste:
				doPaste();
		break;
		
		case R.id.btnSaveImage:
			
				if (Utils.checkNetworkState(mActivity)) {
					mActivity.loadAdmob();
					// Pre-fills the name "default" and passes the current media type so the dialog
					// can substitute the poster when an image is saved from a video post.
					createNameDialog("default", IMAGE, type);
				} 
			break;
			
		case R.id.btnCheckURL:
			if (Utils.checkNetworkState(mActivity)) {
					CheckUrlAsyncTask task = new CheckUrlAsyncTask();
					task.execute();
			} 
			break;
			
		case R.id.btnCopyDemoURL:
				doCopy();
			break;
			
		case R.id.btnSaveVideo:
			if (Utils.checkNetworkState(mActivity)) {
				mActivity.loadAdmob();
				createNameDialog("default", VIDEO, type);
			} 
			break;
			
		case R.id.btnRepost:
			if (Utils.checkNetworkState(mActivity)) {
		        // Reposts the file cached by the last update, which is empty if that check ended
		        // in the invalid state.
		        Utils.postImage(mActivity, fileCachePath);
		}
			break;

		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	public void doPaste(){
			linkShare  = Utils.readFromClipboard(mActivity);
			EditText etLink = (EditText) viewGroup.findViewById(R.id.etLink);
			etLink.setText(linkShare);
			CheckUrlAsyncTask task = new CheckUrlAsyncTask();
			if (Utils.checkNetworkState(mActivity)) {
				task.execute();
			}else{
				Toast.makeText(mActivity, "No network connected!", Toast.LENGTH_SHORT).show();
			}
	}
	@SuppressLint("NewApi")
	private void doCopy(){
		// The toast depends only on the boolean that Utils returns for the clipboard write.
		boolean check = Utils.writeToClipboard(mActivity ,Constants.DEMO_URL);
		if(check){
			Toast.makeText(mActivity, "Copy to Clipboard", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mActivity, "Nothing to copy", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread; a
	 * new instance is created for each check because an AsyncTask can be executed only once.
	 */
	private class CheckUrlAsyncTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog dialog = new ProgressDialog(mActivity);
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Checking URL....");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			doCheck();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//Update UI
			update();
			// Dismissed after update so the progress dialog covers the whole redraw.
			if(dialog != null){
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * When the field is empty, linkPoster, linkMedia and type keep their values from the previous
	 * check, so the following update redraws that earlier result.
	 */
	public void doCheck(){
		EditText etLink = (EditText) viewGroup.findViewById(R.id.etLink);
		linkShare = etLink.getText().toString();
		if (!"".equals(linkShare) && linkShare != null) {
			// Resolve the poster link first, then the media links and type
				linkPoster = Utils.getLinkPoster(linkShare);
				// The media links are only fetched after a poster link resolves; type is cleared
				// first, so when either lookup returns null update shows the link as invalid.
				type = "";
				if(linkPoster!=null){
					linkMedia = Utils.getMediaLink(linkShare);
					if(linkMedia!=null){
						type = linkMedia.get("media_type");
					}
				}
		}
	}
	
	/**
	 * Chooses the view state from type and linkPoster: a video with a poster shows the play
	 * overlay and all three buttons, an image with a poster hides only the save-video button, and
	 * every other case shows the invalid placeholder with all three buttons hidden.
	 */
	public void update(){
		ImageView ivPoster = (ImageView) viewGroup.findViewById(R.id.ivPoster);
		ImageView ivPlay = (ImageView) viewGroup.findViewById(R.id.ivPlay);
		Button btnSaveImage = (Button) viewGroup.findViewById(R.id.btnSaveImage);
		Button btnSaveVideo = (Button) viewGroup.findViewById(R.id.btnSaveVideo);
		Button btnRepost = (Button) viewGroup.findViewById(R.id.btnRepost);
		 // A new loader is built on each update, and its displayImage result becomes the path used
		 // for reposting.
		 imageLoader = new ImageLoader(mActivity);
		if ("image".equals(type)) {
			ivPoster.setVisibility(View.VISIBLE);
			ivPlay.setVisibility(View.INVISIBLE);
			if (linkPoster != null) {
				fileCachePath = imageLoader.displayImage(linkPoster, ivPoster);
				btnSaveVideo.setVisibility(View.GONE);
				btnSaveImage.setVisibility(View.VISIBLE);
				btnRepost.setVisibility(View.VISIBLE);
			}else{
				ivPoster.setImageResource(R.drawable.invalid_url);
				ivPoster.setBackgroundColor(Color.parseColor("#d8ebf3"));
				btnSaveVideo.setVisibility(View.GONE);
				btnSaveImage.setVisibility(View.GONE);
				btnRepost.setVisibility(View.GONE);
			}
		} else if("video".equals(type)){
			if (linkPoster != null) {
				fileCachePath = imageLoader.displayImage(linkPoster, ivPoster);
				ivPoster.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
				btnSaveImage.setVisibility(View.VISIBLE);
				btnSaveVideo.setVisibility(View.VISIBLE);
				btnRepost.setVisibility(View.VISIBLE);
			}else{
				ivPoster.setImageResource(R.drawable.invalid_url);
				ivPoster.setBackgroundColor(Color.parseColor("#d8ebf3"));
				ivPlay.setVisibility(View.INVISIBLE);
				btnSaveVideo.setVisibility(View.GONE);
				btnSaveImage.setVisibility(View.GONE);
				btnRepost.setVisibility(View.GONE);			}
			}
		else{
			// Cleared so that a later repost does not reuse the file from an earlier valid link.
			fileCachePath = "";
			ivPlay.setVisibility(View.INVISIBLE);
			ivPoster.setImageResource(R.drawable.invalid_url);
			ivPoster.setBackgroundColor(Color.parseColor("#d8ebf3"));
			btnSaveVideo.setVisibility(View.GONE);
			btnSaveImage.setVisibility(View.GONE);
			btnRepost.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Kept in a field so the save and cancel listeners can dismiss the dialog created by the most
	 * recent createNameDialog call.
	 */
	Dialog dialog;
	DownloadManager downloadManager;
	 /**
	  * Builds and shows a dialog that asks for a file name; typeSave picks the labels and the
	  * download kind, and mediaType lets an image save from a video post fetch the poster.
	  */
	 public void createNameDialog(String defaultName, final int typeSave, final String mediaType){
			//SET DIALOG
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("Spy Guide");
		    LayoutInflater inflater = (LayoutInflater) mActivity
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflater.inflate(R.layout.dialog_set_name, null);
		    builder.setView(v);
		    builder.setCancelable(true);
		    TextView tvPick = new TextView(mActivity);
		    if(typeSave == VIDEO){
		    	tvPick.setText("SET VIDEO NAME");
		    	( (TextView) v.findViewById(R.id.tvFileNameTitle)).setText("Video Name: ");
		    }else{
		    	tvPick.setText("SET IMAGE NAME");
		    	( (TextView) v.findViewById(R.id.tvFileNameTitle)).setText("Image Name: ");
		    }
		    tvPick.setPadding(10, 10, 10, 10);
		    tvPick.setTextSize(20);
		    tvPick.setGravity(Gravity.CENTER);
		    tvPick.setTextColor(Color.parseColor("#FFFFBB33"));
		    builder.setCustomTitle(tvPick);
			TextView tvFolderPath = (TextView) v.findViewById(R.id.tvFolderPath);
			// Shows the folder under external storage where the file is expected to land.
			tvFolderPath.setText(" " + Environment.getExternalStorageDirectory()+ "/Insta/");
			final EditText etFileName = (EditText) v.findViewById(R.id.etFileName);
			etFileName.setText(defaultName);
			 dialog = builder.create();
			 Button btnSave = (Button) v.findViewById(R.id.btnSave);
			 Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
			 btnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String name = etFileName.getText().toString();
						// An empty name or a missing media map only shows a toast, but the
						// keyboard is still closed and the dialog still dismissed below.
						if(("".equals(name)) || (linkMedia == null) ){
								 Toast.makeText(mActivity, "No name! try again", Toast.LENGTH_SHORT).show();
						}else{
							// For example, typeSave IMAGE with mediaType "video" replaces the
							// standard_resolution link with linkPoster, so only the still image is
							// downloaded.
							String linkDownload = linkMedia.get("standard_resolution");
							if(typeSave == IMAGE && "video".equals(mediaType)){
								linkDownload = linkPoster;
							}
							Utils.download(mActivity, downloadManager, linkDownload, name, typeSave);
							
						}
						// Runs for both the rejected and the started download, so the dialog
						// always closes after Save.
						Utils.closeSoftKeyboard(mActivity);
						if(dialog != null){
								dialog.dismiss();
						}
					}
				});
			 btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.closeSoftKeyboard(mActivity);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		}
}
