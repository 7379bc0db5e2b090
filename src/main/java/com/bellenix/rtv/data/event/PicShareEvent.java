package com.bellenix.rtv.data.event;

import com.bellenix.rtv.data.model.ShareSource;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class PicShareEvent extends BaseEvent {
    private File file;
    private String fileName;
    private String filePath;
    private int sourceId;
    private final String sourceIdKey = "pic-share-source-id";
    private final String filePathKey = "pic-share-file-path";
    private JSONObject json;
    private ShareSource shareSource;

    public PicShareEvent() {
        super(5);

        fileName = "";
        filePath = "";
        sourceId = 0;
    }

    public PicShareEvent(File picShareFile, long millis, ShareSource source) {
        super(5, millis / 1000L);

        file = picShareFile;
        fileName = picShareFile.getName();
        filePath = picShareFile.getPath();
        shareSource = source;
        if (source != null) {
            sourceId = source.id;
        }
        else {
            sourceId = 0;
        }
        json = new JSONObject();
        try {
            json.put(sourceIdKey, sourceId);
            json.put(filePathKey, filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getDescription() {

        return fileName;
    }

    @Override
    public final Object getSource() {

        return file;
    }

    @Override
    public final byte[] serialize() {
        return json.toString().getBytes();
    }

    @Override
    public final void deserialize(byte[] value) {
        try {
            json = new JSONObject(new String(value));
            filePath = json.getString(filePathKey);
            sourceId = json.getInt(sourceIdKey);
            file = new File(filePath);
            fileName = file.getName();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public final boolean isDuplicate(BaseEvent event) {
        return file == null || event == null || !(event instanceof PicShareEvent) ? false : fileName.equals(event.getDescription());
    }

    @Override
    public final int getLevel() {
        return sourceId;
    }
}
