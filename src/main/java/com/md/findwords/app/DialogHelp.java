/*
 * Shows a help dialog listing one level's words, hiding unguessed words as question marks and
 * letting the player spend score to reveal them. onCreate reads the collection, level and showAll
 * flag from the arguments that newInstance stores, and loads the level through LevelRepository.
 * onCreateView gathers twenty fixed rows, then initLists resets them and populate fills them.
 * Revealing a word deducts its cost from the stored total score, remembers it in openedWords,
 * redraws every row and broadcasts the word to the game screen. Closing with OK or back goes
 * through myDismiss, which sends one more broadcast only when showAll is set.
 */
package com.md.findwords.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DialogHelp extends DialogFragment {
	
	private static final String TAG = "myLog_DialogHelp";
	
	private int numCollection;
	private int numLevel;
	/**
	 * When true, every word is shown with its description, and closing sends an extra broadcast.
	 */
	private boolean showAll;
	private LevelItem currentLevel;
	private View rootView;
	private Button btnCoins;
	/**
	 * Twenty rows in layout order; populate indexes these lists by word position, so a level may
	 * have at most twenty words.
	 */
	private List<LinearLayout> llList = new ArrayList<>();
	private List<TextView> tvWordList = new ArrayList<>();
	private List<TextView> tvDescrList = new ArrayList<>();
	private List<Button> btnOpenList = new ArrayList<>();
	/**
	 * Words revealed in this dialog instance; it outlives initLists and populate redraws, so a
	 * revealed row stays revealed.
	 */
	private List<String> openedWords = new ArrayList<>();
	
	
	/**
	 * The values travel in the argument Bundle so a fragment recreated by the system gets the same
	 * ones back in onCreate.
	 */
	public static DialogHelp newInstance(int numCollection, int numLevel, boolean showAll) {
		DialogHelp dialogFrag = new DialogHelp();
		Bundle args = new Bundle();
		args.putInt("numCollection", numCollection);
		args.putInt("numLevel", numLevel);
		args.putBoolean("showAll", showAll);
		dialogFrag.setArguments(args);
		return dialogFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the fields keep 0 and false, and the level lookup then uses collection
		// 0, level 0.
		if (getArguments() != null) {
			numCollection = getArguments().getInt("numCollection");
			numLevel = getArguments().getInt("numLevel");
			showAll = getArguments().getBoolean("showAll");
		}
		// Loaded once per fragment creation; populate reads its words, opened words and
		// descriptions.
		currentLevel = LevelRepository.getLevel(getContext(), numCollection, numLevel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_help, null);

		llList.add(rootView.findViewById(R.id.ll_1));
		llList.add(rootView.findViewById(R.id.ll_2));
		llList.add(rootView.findViewById(R.id.ll_3));
		llList.add(rootView.findViewById(R.id.ll_4));
		llList.add(rootView.findViewById(R.id.ll_5));
		llList.add(rootView.findViewById(R.id.ll_6));
		llList.add(rootView.findViewById(R.id.ll_7));
		llList.add(rootView.findViewById(R.id.ll_8));
		llList.add(rootView.findViewById(R.id.ll_9));
		llList.add(rootView.findViewById(R.id.ll_10));
		llList.add(rootView.findViewById(R.id.ll_11));
		llList.add(rootView.findViewById(R.id.ll_12));
		llList.add(rootView.findViewById(R.id.ll_13));
		llList.add(rootView.findViewById(R.id.ll_14));
		llList.add(rootView.findViewById(R.id.ll_15));
		llList.add(rootView.findViewById(R.id.ll_16));
		llList.add(rootView.findViewById(R.id.ll_17));
		llList.add(rootView.findViewById(R.id.ll_18));
		llList.add(rootView.findViewById(R.id.ll_19));
		llList.add(rootView.findViewById(R.id.ll_20));

		Button btnOk = rootView.findViewById(R.id.btn_ok);
		// OK closes through myDismiss so the showAll broadcast is sent, unlike the coins button.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDismiss();
			}
		});
		
		btnCoins = rootView.findViewById(R.id.btn_coins);
		btnCoins.setOnClickListener(coinsClickListener);
		
		initLists();
		populate();
		
		return rootView;
	}
	
	/**
	 * Closes with plain dismiss, which skips the showAll broadcast, then asks the game screen by
	 * local broadcast to handle the coins action named in the "DO" extra.
	 */
	View.OnClickListener coinsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			Intent intent = new Intent("md.findwords.intent.action.activitygame");
			intent.putExtra("DO", "md_words5_game_dialog_coins");
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		}
	};	

	/**
	 * A Dialog subclass so the back key closes through myDismiss, the same path as OK.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				myDismiss();
			}
		};
	}
	
	private void myDismiss() {
		if (showAll) {
			Intent intent = new Intent("md.findwords.intent.action.activitygame");
			intent.putExtra("DO", "md_findwords_after_dlg_help");
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		}
		this.dismiss();
	}
	
	/**
	 * Re-collects the word, description and button views, then sets every description visible and
	 * every open button gone; populate depends on this reset so a redraw after a reveal starts
	 * from the default state.
	 */
	private void initLists() {
		tvWordList.clear();
		tvDescrList.clear();
		btnOpenList.clear();

		tvWordList.add(rootView.findViewById(R.id.tv_word_1));
		tvWordList.add(rootView.findViewById(R.id.tv_word_2));
		tvWordList.add(rootView.findViewById(R.id.tv_word_3));
		tvWordList.add(rootView.findViewById(R.id.tv_word_4));
		tvWordList.add(rootView.findViewById(R.id.tv_word_5));
		tvWordList.add(rootView.findViewById(R.id.tv_word_6));
		tvWordList.add(rootView.findViewById(R.id.tv_word_7));
		tvWordList.add(rootView.findViewById(R.id.tv_word_8));
		tvWordList.add(rootView.findViewById(R.id.tv_word_9));
		tvWordList.add(rootView.findViewById(R.id.tv_word_10));
		tvWordList.add(rootView.findViewById(R.id.tv_word_11));
		tvWordList.add(rootView.findViewById(R.id.tv_word_12));
		tvWordList.add(rootView.findViewById(R.id.tv_word_13));
		tvWordList.add(rootView.findViewById(R.id.tv_word_14));
		tvWordList.add(rootView.findViewById(R.id.tv_word_15));
		tvWordList.add(rootView.findViewById(R.id.tv_word_16));
		tvWordList.add(rootView.findViewById(R.id.tv_word_17));
		tvWordList.add(rootView.findViewById(R.id.tv_word_18));
		tvWordList.add(rootView.findViewById(R.id.tv_word_19));
		tvWordList.add(rootView.findViewById(R.id.tv_word_20));

		tvDescrList.add(rootView.findViewById(R.id.tv_descr_1));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_2));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_3));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_4));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_5));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_6));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_7));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_8));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_9));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_10));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_11));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_12));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_13));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_14));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_15));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_16));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_17));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_18));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_19));
		tvDescrList.add(rootView.findViewById(R.id.tv_descr_20));

		btnOpenList.add(rootView.findViewById(R.id.btn_1));
		btnOpenList.add(rootView.findViewById(R.id.btn_2));
		btnOpenList.add(rootView.findViewById(R.id.btn_3));
		btnOpenList.add(rootView.findViewById(R.id.btn_4));
		btnOpenList.add(rootView.findViewById(R.id.btn_5));
		btnOpenList.add(rootView.findViewById(R.id.btn_6));
		btnOpenList.add(rootView.findViewById(R.id.btn_7));
		btnOpenList.add(rootView.findViewById(R.id.btn_8));
		btnOpenList.add(rootView.findViewById(R.id.btn_9));
		btnOpenList.add(rootView.findViewById(R.id.btn_10));
		btnOpenList.add(rootView.findViewById(R.id.btn_11));
		btnOpenList.add(rootView.findViewById(R.id.btn_12));
		btnOpenList.add(rootView.findViewById(R.id.btn_13));
		btnOpenList.add(rootView.findViewById(R.id.btn_14));
		btnOpenList.add(rootView.findViewById(R.id.btn_15));
		btnOpenList.add(rootView.findViewById(R.id.btn_16));
		btnOpenList.add(rootView.findViewById(R.id.btn_17));
		btnOpenList.add(rootView.findViewById(R.id.btn_18));
		btnOpenList.add(rootView.findViewById(R.id.btn_19));
		btnOpenList.add(rootView.findViewById(R.id.btn_20));

		for (TextView tv : tvDescrList)
			tv.setVisibility(View.VISIBLE);

		for (Button btn : btnOpenList)
			btn.setVisibility(View.GONE);
	}
	
	/**
	 * For each word index i, shows row i and picks a branch: a word opened in the level, opened in
	 * this dialog, or shown because showAll is set appears in full with the description at the
	 * same index; any other word is masked and gets either an open button or a not-guessed text.
	 */
	private void populate() {

		// Read once per pass to decide which buttons appear; the click handler reads the score
		// again before deducting.
		int totalScore = Utils.getTotalScore(getContext());

		for (int i=0; i < currentLevel.getWords().size(); i++) {
			llList.get(i).setVisibility(View.VISIBLE);

			final String word = currentLevel.getWords().get(i);
			if (!currentLevel.getOpenedWordsList().contains(word) && !openedWords.contains(word) && !showAll) {

				// "(?s)." matches every character including line breaks, so "CAT" becomes "???".
				tvWordList.get(i).setText(
						word.replaceAll("(?s).", "?")
				);

				// The cost is ten points per letter: a five-letter word costs 50, so a score of 40
				// leaves the not-guessed text, while 50 shows a button whose %s is replaced by 50.
				if (totalScore >= word.length() * 10) {
					tvDescrList.get(i).setVisibility(View.GONE);
					btnOpenList.get(i).setVisibility(View.VISIBLE);
					btnOpenList.get(i).setText(getString(R.string.open2)
							.replace("%s", String.valueOf(word.length() * 10))
					);
					btnOpenList.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//Opening word
							int totalSc = Utils.getTotalScore(getContext()) - word.length() * 10;
							openedWords.add(word);
							Utils.updateTotalScore(getContext(), totalSc);
							// Redrawing moves this row into the full-word branch because
							// openedWords now holds the word, and the lower score may hide other
							// rows' buttons.
							initLists();
							populate();

							// Tells the game screen which word was opened, passed as str_param.
							Intent intent = new Intent("md.findwords.intent.action.activitygame");
							intent.putExtra("DO", "md_findwords_open_word");
							intent.putExtra("str_param", word);
							LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
						}
					});

				} else {
					tvDescrList.get(i).setText(
							getString(R.string.not_guessed2) + "\n"
					);
				}

			} else {

				// Если приехало целое слово в поле word (случай когда showAll == true)
				tvWordList.get(i).setText(word);
				// Descriptions are taken by the same index as words, so both lists must stay
				// aligned.
				tvDescrList.get(i).setText(currentLevel.getDescriptions().get(i));

			}

		}

	}
	
	
}
