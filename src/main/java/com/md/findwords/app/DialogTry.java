/*
 * Inflates the dialog_try layout and wires its only button, OK, to dismiss the dialog. newInstance
 * passes no arguments, so there is no state to restore after recreation.
 */
package com.md.findwords.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Диалог: буквы слова верные, но путь по клеткам другой
 */
public class DialogTry extends DialogFragment {

    public static DialogTry newInstance() {
        return new DialogTry();
    }

    public DialogTry() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root's layout parameters from the XML are not applied, and the
        // dialog window sizes the view.
        View v = inflater.inflate(R.layout.dialog_try, null);

        Button btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }
}
