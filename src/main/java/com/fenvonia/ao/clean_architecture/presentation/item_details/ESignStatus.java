package com.fenvonia.ao.clean_architecture.presentation.item_details;

/** Where a file's e-sign request stands: N none, P pending, A accepted, R rejected. */
public enum ESignStatus {
    N, P, A, R
}
