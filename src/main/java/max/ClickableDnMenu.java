/*
 * Popup menu for a phone number (dn): it inflates the clickable_dn menu, writes the number into
 * the first item's title through a formatted string, and hands every item click to
 * DnMenuClickListener, which calls, sends an SMS or copies.
 */
package max;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.cysadex.cp.Columbus.R;

/**
 * Displays a menu for a clickable dn that gives the options of copying to
 * clipboard, calling or sending an SMS
 */
public final class ClickableDnMenu extends PopupMenu {

    public static final Logger LOG = new Logger(ClickableDnMenu.class);

    public static final KoinHolder Companion = new KoinHolder(null);

    public ClickableDnMenu(Context context, View anchor, String dn) {
        super(context, anchor);

        getMenuInflater().inflate(R.menu.clickable_dn, getMenu());
        // Index 0 is the item that gets the number in its title, so reordering the menu resource
        // changes which entry is retitled.
        MenuItem menuTitle = getMenu().getItem(0);
        menuTitle.setTitle(context.getString(R.string.call_phone_number, dn));

        setOnMenuItemClickListener(new DnMenuClickListener(context, dn));
    }

    /**
     * KoinComponent whose getKoin returns the global Koin instance from KoinJavaComponent; the
     * constructor ignores its marker argument.
     */
    public static final class KoinHolder implements KoinComponent {
        public KoinHolder(DefaultConstructorMarker marker) {
        }

        @Override
        public Koin getKoin() {
            return KoinJavaComponent.getKoin();
        }
    }
}
