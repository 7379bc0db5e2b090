/*
 * Base for model objects that carry an id plus picture, thumbnail and head-picture paths, and that
 * track which of these were set since the last resetChanges. Each setter raises its own changed
 * flag. When a stored path is replaced, the setter deletes the old local file, or for the current
 * user's own head picture a local or remote copy. applyChanges replays only the fields flagged in
 * another instance through these setters, so the receiver gets the same deletions and flags.
 */
package com.bellenix.rtv.data.model;

import com.bellenix.rtv.data.remote.HttpDeleteFile;
import com.bellenix.rtv.data.remote.PictureDelete;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PicFileUtils;
import com.bellenix.rtv.utils.PrefUtils;

import java.util.Locale;

public class BaseInfo implements Cloneable{
	/**
	 * Public, so writing it directly bypasses setId and leaves idChanged unset.
	 */
	public int id = 0;
	
	private String picFile = null;
	private String thumbFile = null;
	private String headPic = null;
	
	boolean idChanged = false;
	boolean picChanged = false;
	private boolean thumbChanged = false;
	private boolean headChanged = false;
	
	protected void resetChanges(){
		idChanged = false;
		picChanged = false;
		thumbChanged = false;
		headChanged = false;
	}
	
	protected boolean hasChanges(){
		return (idChanged || picChanged || thumbChanged || headChanged);
	}
	
	protected final void applyChanges(BaseInfo other){
		if(other.hasChanges()){
			if(other.idChanged){
				setId(other.id);
			}
			
			if(other.picChanged){
				setPicFile(other.picFile);
			}
			
			if(other.thumbChanged){
				setThumbFile(other.thumbFile);
			}
			
			if(other.headChanged) {
				setHeadPic(other.headPic);
			}
		}
	}
	
	public final int getId(){
		return id;
	}

	protected String getPicFile(){
		return picFile;
	}

	protected String getThumbFile(){
		return thumbFile;
	}

	protected String getHeadPic(){
		return headPic;
	}
	
	protected void setHeadPic(String headPic) {
	    if (this.headPic != null && !this.headPic.equals(headPic)) {
            // remove old head picture
            String oldHeadFile = PicFileUtils.getFileName(this.headPic);

            if(oldHeadFile != null) {
                boolean isMyHead = false;

                // Own head pictures are recognised by the text after the last underscore matching
                // the current user id: an old name head_1001 with user 1001 is deleted, while a
                // name without an underscore never is.
                String[] paths = oldHeadFile.split("_");
                if (paths.length > 1) {
                    if (Integer.valueOf(paths[paths.length - 1]) == SettingsStore.getUserId()) {
                        isMyHead = true;
                    }
                }

                if(isMyHead) {
                    String headUrl = PrefUtils.getString("my-head-url", "");
                    // Without a stored my-head-url the old file is removed through PictureDelete
                    // by name; otherwise HttpDeleteFile is run with that URL.
                    if(headUrl == null || headUrl.equals("")) {
                        new PictureDelete(oldHeadFile).run();
                    }else{
                        new HttpDeleteFile(0, 1, headUrl).run();
                    }
                }
            }
        }

        this.headPic = headPic;
        this.headChanged = true;
    }
	
	protected void setId(int id){
		this.id = id;
		idChanged = true;
	}
	
	protected void setPicFile(String picFile){
		// A first non-null value is adopted with nothing to delete; null over null, or the same
		// path again, changes nothing and leaves picChanged false.
		if(this.picFile == null){
			if(picFile != null) {
				Logger.print("BaseInfo", String.format(Locale.US, "picfile %s replaced by %s", this.picFile, picFile));
				
				this.picFile = picFile;
				picChanged = true;
			}
		}else if(picFile == null || !picFile.equals(this.picFile)){ //when it is set otherwise
			Logger.print("BaseInfo", String.format(Locale.US, "picfile %s replaced by %s", this.picFile, picFile));
			PicFileUtils.deleteLocalPic(this.picFile);
			
			this.picFile = picFile;
			picChanged = true;
		}
	}
	
	protected void setThumbFile(String thumbFile){
		if(this.thumbFile != null && !this.thumbFile.equals(thumbFile)){
			PicFileUtils.deleteLocalPic(this.thumbFile);
		}
		
		this.thumbFile = thumbFile;
		// Unlike setPicFile, the flag is raised even when the same path is passed again.
		thumbChanged = true;
	}
}
