// Stand-in for a part of the help tray (see HelpTray); the cheat sheet's part (CheatSheetHelpPart)
// implements it.
package org.eclipse.help.ui.internal.views;

/**
 * Empty, unlike Eclipse's interface.
 */
public interface IHelpPart {
}
