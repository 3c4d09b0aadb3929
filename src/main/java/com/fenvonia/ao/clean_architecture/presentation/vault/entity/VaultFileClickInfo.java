package com.fenvonia.ao.clean_architecture.presentation.vault.entity;

/**
 * A tap on a vault row: whether it was long, where the row is on screen, its position and file.
 */
public class VaultFileClickInfo {

    private final boolean longClick;
    private final float x;
    private final float y;
    private final int height;
    private final int position;
    private final VaultFile file;

    public VaultFileClickInfo(boolean longClick, float x, float y, int height, int position, VaultFile file) {
        this.longClick = longClick;
        this.x = x;
        this.y = y;
        this.height = height;
        this.position = position;
        this.file = file;
    }

    public boolean isLongClick() {
        return longClick;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public VaultFile getFile() {
        return file;
    }
}
