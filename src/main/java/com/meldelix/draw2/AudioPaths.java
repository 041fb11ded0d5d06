/*
 * Holds one path string per sound effect, built once when the class initializes, so callers share
 * a constant instead of assembling asset paths themselves. Every constant is the result of
 * audioPath on a bare sound name, so all of them sit under the same audio folder and follow one
 * layout. The constants are grouped by name into blocks: interface taps, drawing tools, brush
 * sizes, a login loop, letter and guess sounds, social actions, rewards, streaks, the palette,
 * fanfares, coins and stars, alerts and feed items.
 */
package com.meldelix.draw2;

import java.util.Locale;

public class AudioPaths {
    /**
     * Calling the static audioPath from a field initializer is fine here because audioPath reads
     * no static field, so the order of these declarations does not matter.
     */
    public static final String TAP_BUTTON = audioPath("tap_button");
    public static final String WORD_CHOICE_ROTATE = audioPath("word_choice_rotate");
    public static final String REDO_SOUND = audioPath("redo_sound");
    public static final String UNDO_SOUND = audioPath("undo_sound");
    public static final String TRASH_SOUND = audioPath("trash_sound");

    /**
     * Each constant's name is not always its file name: TOOL_SPRAY_PAINT resolves to
     * audio/tool_spraypaint, with no underscore between spray and paint, so search by the string
     * argument when matching assets.
     */
    public static final String TOOL_CRAYON = audioPath("tool_crayon");
    public static final String TOOL_ERASER = audioPath("tool_eraser");
    public static final String TOOL_HIGHLIGHTER = audioPath("tool_highlighter");
    public static final String TOOL_MARKER = audioPath("tool_marker");
    public static final String TOOL_PATTERN = audioPath("tool_pattern");
    public static final String TOOL_PENCIL = audioPath("tool_pencil");
    public static final String TOOL_PIXEL = audioPath("tool_pixel");
    public static final String TOOL_RAINBOW = audioPath("tool_rainbow");
    public static final String TOOL_SPARKLE = audioPath("tool_sparkle");
    public static final String TOOL_SPRAY_PAINT = audioPath("tool_spraypaint");
    public static final String TOOL_STAMP = audioPath("tool_stamp");
    public static final String TOOL_WATERCOLOR = audioPath("tool_watercolor");

    /**
     * Sizes run from 1 to 6, and each size's file name ends in its own number, for example
     * TOOL_SIZE_3 gives audio/tool_size_3.
     */
    public static final String TOOL_SIZE_1 = audioPath("tool_size_1");
    public static final String TOOL_SIZE_2 = audioPath("tool_size_2");
    public static final String TOOL_SIZE_3 = audioPath("tool_size_3");
    public static final String TOOL_SIZE_4 = audioPath("tool_size_4");
    public static final String TOOL_SIZE_5 = audioPath("tool_size_5");
    public static final String TOOL_SIZE_6 = audioPath("tool_size_6");

    public static final String LOGIN_LOOP = audioPath("login_loop");

    public static final String WORD_CHOSEN = audioPath("word_chosen");
    public static final String INSERT_LETTER = audioPath("insert_letter");
    public static final String REMOVE_LETTER = audioPath("remove_letter");
    public static final String GUESS_INCORRECT_SOUND = audioPath("guess_incorrect_sound");
    public static final String GUESS_CORRECT_SOUND = audioPath("guess_correct_sound");
    public static final String SHUFFLE_LETTERS = audioPath("shuffle_letters");

    public static final String LIKE_SOUND = audioPath("like_sound");
    public static final String UNLIKE_SOUND = audioPath("unlike_sound");
    public static final String NUDGE_SOUND = audioPath("nudge_sound");

    public static final String DAILY_REWARD_SCHEDULED = audioPath("daily_reward_scheduled");
    public static final String DAILY_REWARD_EARNED = audioPath("daily_reward_earned");

    public static final String STREAK_UP = audioPath("streak_up");
    public static final String STREAK_DOWN = audioPath("streak_down");

    public static final String PALETTE_DRAW_OPENS = audioPath("palette_draw_opens");
    public static final String PALETTE_DRAW_CLOSES = audioPath("palette_draw_closes");

    public static final String DRAWING_PLAYBACK_DONE = audioPath("drawing_playback_done");

    public static final String MYSTERY_LETTER_SPARKLE_SOUND = audioPath("mystery_letter_sparkle_sound");

    public static final String DAILY_DRAW_FANFARE_BEGIN = audioPath("daily_draw_fanfare_begin");
    public static final String DAILY_GUESS_FANFARE_BEGIN = audioPath("daily_guess_fanfare_begin");
    public static final String DAILY_GUESS_WRONG = audioPath("daily_guess_wrong");

    public static final String YOU_GOT_IT_RIGHT_FANFARE = audioPath("you_got_it_right_fanfare");
    public static final String YOU_GOT_IT_WRONG_FANFARE = audioPath("you_got_it_wrong_fanfare");

    public static final String COIN_COUNT = audioPath("coin_count");
    public static final String DEDUCT_COINS = audioPath("deduct_coins");
    public static final String DEDUCT_STARS = audioPath("deduct_stars");

    public static final String CROWD_SOUND = audioPath("crowd_sound");

    public static final String ERROR_SOUND = audioPath("error_sound");

    public static final String REMOVE_ALL_LETTERS = audioPath("remove_all_letters");
    public static final String UNLOCK_SOUND = audioPath("unlock_sound");

    public static final String BAD_ALERT = audioPath("bad_alert");
    public static final String GOOD_ALERT = audioPath("good_alert");

    public static final String DEMOTE_ITEM_IN_FEED = audioPath("demote_item_in_feed");

    public static final String COIN_AWARD_APPEAR = audioPath("coin_award_appear");
    public static final String COIN_AWARD_DISAPPEAR = audioPath("coin_award_disappear");

    /**
     * Joins the audio folder and the given name with a slash and adds no file extension, so
     * audioPath("tap_button") returns audio/tap_button. Locale.ENGLISH keeps the formatting
     * independent of the device locale. A null name is formatted by %s as the text null, giving
     * audio/null. The method is public, so code elsewhere can build a path for a name that is not
     * listed here.
     */
    public static String audioPath(String path) {
        return String.format(Locale.ENGLISH, "%s/%s", "audio", path);
    }
}
