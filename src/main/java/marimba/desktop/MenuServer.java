/*
 * Runs one shortcut creation on its own thread: the constructor starts it, run calls the desktop's
 * native menu or plain shortcut method, then notifyMenuDone wakes the caller waiting in
 * addMenuShortcut or addShortcut.
 */
package marimba.desktop;

/**
 * Menu adding thread.
 */
class MenuServer extends Thread {
    String name;
    String group;
    String program;
    String args;
    String iconPath;
    boolean menuShortcut;
    WindowsDesktop dt;
    
    public MenuServer(String program, String group, String name, String args, String iconPath, boolean menuShortcut, WindowsDesktop dt) {
        this.program = program;
        this.group = group;
        this.name = name;
        this.args = args;
        this.iconPath = iconPath;
        this.dt = dt;
        this.menuShortcut = menuShortcut;
        start();
    }
    
    public void run() {
        if(this.menuShortcut)
            this.dt.addMenuShortcut_n(program, group, name, args, iconPath);
        else
            this.dt.addShortcut_n(program, name, args, iconPath);
        dt.notifyMenuDone();
    }
}
