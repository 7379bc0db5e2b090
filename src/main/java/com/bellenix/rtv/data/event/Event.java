package com.bellenix.rtv.data.event;

public interface Event {
    int getType();

    int getLevel();
    String getDescription();
    Object getSource();
}
