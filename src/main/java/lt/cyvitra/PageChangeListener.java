/*
 * Declares no members of its own; everything it has comes from cy.
 */
package lt.cyvitra;

import android.support.v4.view.cy;

public interface PageChangeListener extends cy {
}
