package com.melnetro.android.features.subscribe.tags;

/**
 * One subscription tag: its id, the name shown and whether the user chose it.
 */
public class TagItem {
    private String id;
    private String name;
    private boolean checked;

    public TagItem(String id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
