/*
 * Lists downloaded media files as rows, each with a thumbnail, the file name, and buttons to open,
 * share or delete the file. One media type, fixed at construction, applies to every row. It picks
 * the thumbnail kind, the MIME type of the open and share intents, and the wording of the delete
 * dialog. A delete is confirmed in a dialog, removes the file from disk, drops it from the list
 * the caller passed in, and asks MainActivity to refresh the recent-downloads page.
 */
package com.calreria.instadownload.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.instadownload.MainActivity;
import com.rallevel.instadownload.R;
import com.calreria.instadownload.media.Media;
import com.calreria.instadownload.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class RecentDownloadAdapter extends BaseAdapter {

	MainActivity mActivity;
	/**
	 * Kept by reference from the constructor, so a successful delete removes the entry from the
	 * caller's own list.
	 */
	ArrayList<Media> mediaList;
	LayoutInflater inflater;
	final int VIDEO = 0;
	/**
	 * Only 0 (VIDEO) selects the video branches in the intents and dialog; any other value takes
	 * the image branches.
	 */
	int type = 0;// 0: video, 1: photo

	public RecentDownloadAdapter(MainActivity mActivity,
			ArrayList<Media> mediaList, int type) {
		this.mActivity = mActivity;
		this.mediaList = mediaList;
		this.type = type;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mediaList == null ? 0 : mediaList.size();
	}

	@Override
	public Media getItem(int position) {
		return mediaList == null ? null : mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A null v means there is no recycled row, so a new one is inflated and its holder built
		// and stored as the tag; otherwise the holder is read back from the tag.
		if (v == null) {
			v = inflater.inflate(R.layout.item_recent_download, null);
			holder = new ViewHolder();
			holder.ivThumnail = (ImageView) v.findViewById(R.id.ivThumnail);
			holder.tvFileName = (TextView) v.findViewById(R.id.tvFileName);
			holder.btnOpen = (ImageButton) v.findViewById(R.id.btnOpen);
			holder.btnShare = (ImageButton) v.findViewById(R.id.btnShare);
			holder.btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final Media media = mediaList.get(position);
		ImageView thumbnail = holder.ivThumnail;
		TextView fileName = holder.tvFileName;
		if (mediaList != null) {
			// Thumbnail errors are only logged, so a bad file still shows its name, over the
			// placeholder rather than a recycled row's previous image.
			thumbnail.setImageResource(R.drawable.thumb);
			try {
				Bitmap bitmap = Utils.getThumbnail(
						mActivity.getContentResolver(), media.getFilePath(),
						type);
				if (bitmap != null) {
					thumbnail.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			fileName.setText(media.getFileName());
		}
		ImageButton btnOpen = holder.btnOpen;
		ImageButton btnShare = holder.btnShare;
		ImageButton btnDelete = holder.btnDelete;
		// Listeners are replaced on every bind, so the buttons of a recycled row act on the media
		// and position it now shows.
		btnOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts an interstitial ad load before the viewer opens; MainActivity shows the
				// ad from onAdLoaded once loading finishes.
				mActivity.loadAdmob();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File file = new File(media.getFilePath());
				if (type == VIDEO) {
					intent.setDataAndType(Uri.fromFile(file), "video/*");
				} else {
					intent.setDataAndType(Uri.fromFile(file), "image/*");
				}
				mActivity.startActivity(intent);
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				File file = new File(media.getFilePath());
				if (file != null) {
					if (type == VIDEO) {
						intent.setType("video/*");
					} else {
						intent.setType("image/*");
					}
				}
				if (media.getFilePath() != null) {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				}
				// Wrapping in createChooser makes the system show its picker each time, titled
				// with the given text, instead of a remembered default.
				mActivity.startActivity(Intent.createChooser(intent,
						"Share via"));
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position and type are the values captured when this row was last bound.
				createDialog(position, type);
			}
		});
		return v;
	}

	/**
	 * Builds and shows the delete confirmation, using the video wording when type is VIDEO and the
	 * image wording otherwise. Only OK does any work. If the file delete succeeds, it shows a
	 * centred toast, removes the entry and triggers the page refresh. If it fails, nothing changes
	 * and no message appears.
	 */
	public void createDialog(final int position, int type) {
		AlertDialog.Builder alertDialogBuilder;
		alertDialogBuilder = new AlertDialog.Builder(mActivity);
		String msg = "Are you sure to delete this Image?";
		String title = "DELETE IMAGE";
		if (type == VIDEO) {
			msg = "Are you sure to delete this Video?";
			title = "DELETE VIDEO";
		}
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The entry is looked up at click time, using the position
								// captured when the dialog was built.
								Media media = mediaList.get(position);
								File file = new File(media.getFilePath());
								boolean isSuccess = file.delete();
								if (isSuccess && media != null) {
									Toast toast = Toast.makeText(mActivity,
											"SUCCESSFULLY DELETED",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									// remove(Object) drops the first entry equal to this media; no
									// notifyDataSetChanged is called here, so redrawing is left to
									// MainActivity.updateRecentDownloadFragment.
									mediaList.remove(media);
									mActivity.updateRecentDownloadFragment();
									
								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Caches one row's child views so that findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		ImageView ivThumnail;
		TextView tvFileName;
		ImageButton btnOpen;
		ImageButton btnShare;
		ImageButton btnDelete;

	}
}
