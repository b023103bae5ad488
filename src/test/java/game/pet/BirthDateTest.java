package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/** The birth date check of the first fate question, and the pet kind taken from the star sign. */
public class BirthDateTest {

    @BeforeClass
    public static void toTheFirstQuestion() throws Exception {
        // Left soft answers 是 on the music prompt; after that the class waits for the first
        // question.
        launch("game.pet.Main");
        pressUntil(LEFT_SOFT, new Condition() {
            public boolean holds() {
                return ProfileForm.step != 6;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return ProfileForm.step == 1;
            }
        });
    }

    /** Returns the pet kind the date gives, or -1 when the error alert comes up. */
    private static int kindOf(String date) {
        // Each call goes back to step 1 and clears the pet kind, so no result carries over from
        // the date before.
        Main.profileForm.setStep(1);
        UiConfig.starType = -1;
        display().setCurrent(Main.profileForm);
        settle();
        enter(date);
        if (current() instanceof Alert) {
            assertEquals("日期格式错误", ((Alert) current()).getString());
            // A rejected date leaves the form on the same question.
            assertEquals(1, ProfileForm.step);
            return -1;
        }
        assertEquals(2, ProfileForm.step);
        // An accepted date is written to the record store as well as held in UiConfig.
        assertEquals(UiConfig.starType, new SaveData().loadStarType());
        return UiConfig.starType;
    }

    private static String day(Calendar c) {
        // Builds yyyymmdd. Calendar.MONTH counts from 0, hence the +1.
        return "" + (c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void badFutureOrMissingDatesShowTheAlert() {
        String[] bad = {"", "1990", "19901301", "19900015", "19900100", "19900230", "19900431", "19900532"};
        for (int i = 0; i < bad.length; i++) {
            assertEquals(bad[i], -1, kindOf(bad[i]));
        }
        Calendar c = Calendar.getInstance();
        // Today is accepted. The adds below build on each other: tomorrow, then a month after
        // that, then a year after that, and all are rejected as future dates.
        assertTrue(kindOf(day(c)) >= 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(-1, kindOf(day(c)));
        c.add(Calendar.MONTH, 1);
        assertEquals(-1, kindOf(day(c)));
        c.add(Calendar.YEAR, 1);
        assertEquals(-1, kindOf(day(c)));
        // 2000 is divisible by 400, so it is a leap year and 29 February is valid.
        assertTrue(kindOf("20000229") >= 0);
    }

    @Test
    public void starSignBoundariesGiveThePetKind() {
        // the last and first day of each sign in every month: 山羊 11, 水瓶 5, 双鱼 8, 白羊 0, 金牛 9, 双子 3,
        // 巨蟹 6, 狮子 1, 处女 10, 天秤 4, 天蝎 7, 射手 2
        String[] dates = {"0119", "0120", "0218", "0219", "0320", "0321", "0419", "0420", "0519", "0520",
                "0620", "0621", "0721", "0722", "0822", "0823", "0922", "0923", "1022", "1023", "1121", "1122",
                "1221", "1222"};
        int[] kinds = {11, 5, 5, 8, 8, 0, 0, 9, 9, 3, 3, 6, 6, 1, 1, 10, 10, 4, 4, 7, 7, 2, 2, 11};
        for (int i = 0; i < dates.length; i++) {
            // A fixed past year that is not a leap year keeps every boundary date valid and not in
            // the future.
            assertEquals(dates[i], kinds[i], kindOf("1995" + dates[i]));
        }
    }
}
