/** The game started behind the licence check, as tests and tries do: startApp goes straight to initScreens. */
public class TestMidlet extends GameMidlet {
    static volatile TestMidlet started;

    protected void startApp() {
        initScreens();
        started = this;
    }
}
