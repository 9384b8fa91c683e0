/*
 * Shows the end-of-collection dialog, offering to play on or go back to the menu. newInstance
 * stores findedNextCollection in the arguments bundle, onCreate reads it back, and onCreateView
 * hides the play button when it is false. Each button dismisses the dialog and sends a local
 * broadcast to the game activity, and the two broadcasts differ only in their "DO" value. The back
 * key cannot close the dialog, so the user must leave through a button.
 */
package com.md.findwords.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Диалог, который будет показываться после окончания коллекции
 */
public class DialogCollectionDone extends DialogFragment {

    private static final String TAG = "myLog_DialogDone";

    /**
     * This flag decides whether the play button stays visible.
     */
    private boolean findedNextCollection;

    /**
     * The flag goes through arguments rather than a field, so it is restored when the fragment is
     * recreated.
     */
    public static DialogCollectionDone newInstance(boolean pFindedNextCollection) {
        DialogCollectionDone dlg = new DialogCollectionDone();
        Bundle args = new Bundle();
        args.putBoolean("findedNextCollection", pFindedNextCollection);
        dlg.setArguments(args);
        return dlg;
    }

    public DialogCollectionDone() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag stays false, which hides the play button.
        if (getArguments() != null) {
            findedNextCollection = getArguments().getBoolean("findedNextCollection");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_collection_done, null);
        // Replacing the window background lets the transparent dialog color show around the
        // layout.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.colorBgDialogTransparent);

        Button btnPlay = v.findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button dismisses the dialog first and then broadcasts, so the game activity
                // reacts after the dialog is gone.
                dismiss();

                Intent intent = new Intent("md.findwords.intent.action.activitygame");
                intent.putExtra("DO", "md_findwords_continue_play");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });

        Button btnMenu = v.findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                Intent intent = new Intent("md.findwords.intent.action.activitygame");
                intent.putExtra("DO", "md_findwords_back_to_menu");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });

        // When no next collection exists, the dialog offers only the menu.
        if (!findedNextCollection) {
            btnPlay.setVisibility(View.GONE);
        }

        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key is overridden here, so dismissal happens only through the two buttons'
        // handlers.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // ничего не делаем
            }
        };
    }
}
