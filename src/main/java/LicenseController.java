/*
 * Gates play of a J2ME game behind a license string kept in a record store, and buys or
 * authenticates over HTTP when the license runs out. The constructor reads JAD properties and
 * starts a worker thread. UI commands only set requestUrl, requestPage and busy; the worker's run
 * loop fetches that URL, routes the reply by requestPage and shows the next screen through
 * showPage. checkLicense chooses between starting the game, asking for authentication and the
 * tries-over page. It uses parseLicense to judge a license and rewriteLicense to count one try
 * down before saveLicense stores it, and parseLicense also arms a play timer that the same loop
 * polls.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

class LicenseController implements CommandListener, Runnable {

	// Game Pages
	final byte pagePlay = 1;
	/**
	 * Page ids name both the screen showPage builds and, through requestPage, which branch of run
	 * handles the next server reply.
	 */
	final byte pageBuy = 2;
	final byte pageBuyAlt = 3;
	final byte pagePurchased = 4;
	final byte pageTriesOver = 5;
	final byte pageConnError = 6;
	final byte pageList = 7;
	final byte pagePlayAlt = 8;
	final byte pageAuthRequired = 9;
	final byte pageAuthCommand = 10;
	final byte pageAuthenticated = 11;

	/**
	 * Polling thread that runs run(); it stays alive until running is cleared or the loop breaks.
	 */
	private Thread worker;

	GameMidlet gameMidlet;
	private String overrideSubUrl = "";
	private String subCheckUrl = "";

	private String overrideUrl = "";
	private String checkUrl = "";

	private Command renewCommand;
	private Command buyPackageCommand;
	private Command exitCommand;
	private Command playCommand;
	private Command buyCommand;
	private Command buyAltCommand;
	private Command authenticateCommand;

	RecordStore recordStore;
	/**
	 * Base name that readProperties extends with GAME_ID and DB so each game keeps its own store,
	 * e.g. GAME_ID "12" and DB "7" give "s_dta127".
	 */
	String recordStoreName = "s_dta";

	/**
	 * Handshake flag: commandAction sets it after choosing a request, and the worker clears it
	 * once a reply has been shown.
	 */
	private boolean busy;
	/**
	 * Progress that fetchUrl sets in steps up to 10, the maximum of the gauge made in
	 * showConnecting; run copies it into the gauge after each reply.
	 */
	int gaugeValue = 0;

	private String license = "";

	// Progress bar
	private Gauge progressGauge;

	
	//General properties
	final String expiredMarker = "999";
	/**
	 * Proxy port quoted on the connection error page; a numeric PORT property replaces it.
	 */
	int proxyPort = 9401;

	//constants
	final byte deviceNone = 0;
	final byte deviceSonyEricsson = 1;
	final byte deviceSamsung = 2;
	final byte deviceMotorola = 3;
	
	//variables	
	byte deviceType = 0;
	String priceUrl = "";
	String selectedUrl = "";
	String baseUrl = "http://wap.publisher.example/sf/gamedec_v2/authenticate.php?";
	String debugLog = "";	
	String gameId;
	String subId;
	String distId;	
	
	/**
	 * Row of gameList chosen by the user, also used by showPage to name the game on the play page.
	 */
	int selectedIndex;
	
	String requestUrl = "";
	String response = "";
	/**
	 * Set by commandAction and by run itself; run compares it against the page ids to decide how
	 * to read the reply.
	 */
	int requestPage;
	boolean running;
	Vector itemsVector;
	List gameList;
	String[] gameNames;
	String[] gameUrls;
	String[] gameSubIds;
	/**
	 * Shared by fetchUrl and appendByte; it is static, so it holds only one response body at a
	 * time.
	 */
	static StringBuffer sb = new StringBuffer();

	// Trial limits
	int ceLimit;
	/**
	 * Play time in seconds from a re tag, turned into milliseconds for the timer.
	 */
	int reSeconds;
	int stYear;
	int stMonth;
	int stDt;
	int enYear;
	int enMonth;
	int enDt;
	/**
	 * Set when a license passes only on its date range, which makes rewriteLicense leave it
	 * unchanged.
	 */
	boolean periodLicense;

	// Timer information
	long timerStart;
	/**
	 * Static timer state read by run: once timerActive is set and timerTimeout ms have passed
	 * since timerStart, the expiry screen is shown once.
	 */
	static int timerTimeout;
	static boolean timerActive;

	/**
	 * The worker only sleeps until busy or timerActive is set, so commands can be created after it
	 * starts.
	 */
	public LicenseController(GameMidlet gameMidlet) {
		this.gameMidlet = gameMidlet;
		readProperties();
		worker = new Thread(this);
		running = true;
		worker.start();

		createCommands();
	}

	void readProperties() {
		license = gameMidlet.getAppProperty("LIC");
        this.gameId = gameMidlet.getAppProperty("GAME_ID");
        this.subId = gameMidlet.getAppProperty("SUB_ID");
        this.distId = gameMidlet.getAppProperty("DIST_ID");

		license = "#<ce=0>#";
		String encryptionKey = gameMidlet.getAppProperty("ENC");
		String appId = gameMidlet.getAppProperty("DB");
		String phoneType = gameMidlet.getAppProperty("PH_TYPE");

		priceUrl = "http://wap.publisher.example/games_magazine/get_price_xml.php?";

		// The tests run in order, so a PH_TYPE containing both "SGH" and "SE" counts as Samsung;
		// no match leaves deviceNone and the generic error text.
		if (phoneType != null) {
			if (phoneType.indexOf("SGH") != -1) // samsung
			{
				deviceType = deviceSamsung;
			} else if (phoneType.indexOf("SE") != -1) // Sony-Ericson
			{
				deviceType = deviceSonyEricsson;
			} else if (phoneType.indexOf("MOT") != -1) // moto
			{
				deviceType = deviceMotorola;
			}
		}

		// A PORT value that is not a number falls back to the default 9401.
		if (gameMidlet.getAppProperty("PORT") != null) {
			try {
				proxyPort = Integer.parseInt(gameMidlet
						.getAppProperty("PORT"));
			} catch (Exception e) {
				proxyPort = 9401;
			}
		}

		// Appends whichever of GAME_ID and DB are present, game id first; with neither the name
		// stays "s_dta".
		if (appId != null && gameId != null) {
			recordStoreName += gameId + appId;
		} else if(appId != null){
			recordStoreName += appId;
		}else if(gameId != null){
			recordStoreName += gameId;
		}
		
		
		// String concatenation turns a missing GAME_ID or SUB_ID into the text "null" in these
		// URLs.
		checkUrl = "http://wap.publisher.example/drm/gamedeck/gamedec.php?gameid="
				+ gameId + "&subid=" + subId + "&override=0";

		overrideSubUrl = "http://wap.publisher.example/drm/gamedeck/gamedec.php?"
				+ "gameid=" + gameId + "&subid=" + subId + "&override=1";

		subCheckUrl = "http://wap.publisher.example/drm/gamedeck/gamedec.php?" + "gameid="
				+ gameId + "&override=0";

		overrideUrl = "http://wap.publisher.example/drm/gamedeck/gamedec.php?" + "gameid="
				+ gameId + "&override=1";

	}

	/**
	 * A fresh gauge is made each time, so run updates the one belonging to the latest wait screen.
	 */
	void showConnecting() {
		progressGauge = new Gauge("Connecting", false, 10, 0);
		Form connectForm = new Form("Please wait");
		connectForm.append(progressGauge);
		Display.getDisplay(this.gameMidlet).setCurrent(connectForm);
	}

	void createCommands() {
		renewCommand = new Command("Renew", Command.SCREEN, 1);
		buyPackageCommand = new Command("Buy Package", Command.SCREEN, 1);
		exitCommand = new Command("Exit", Command.SCREEN, 1);
		playCommand = new Command("Play", Command.SCREEN, 1);
		buyCommand = new Command("Buy", Command.SCREEN, 1);
		buyAltCommand = new Command("Buy", Command.SCREEN, 1);
		authenticateCommand = new Command("Authenticate", Command.SCREEN, 1);
	}

	/**
	 * noCache true leaves off the buy command, which run uses for server messages marked with '^'.
	 * Every page except the list also gets Exit and this controller as listener.
	 */
	void showPage(String msg, int page, boolean noCache) {
		String message = "";

		System.out.println("page::" + page);
		Form pageForm = new Form("");
		switch (page) {

		case pagePlay:
		case pagePlayAlt:
			// gameNames is only filled by parseList, so this page needs a parsed game list and a
			// selectedIndex.
			pageForm.append("You have got yourself " + gameNames[selectedIndex]);
			pageForm.append("\n");
			pageForm.append("Continue playing.");
			pageForm.addCommand(playCommand);
			break;
		case pageBuy:
			pageForm.append(msg);
			if (!noCache) {
				pageForm.addCommand(buyCommand);
			}
			break;

		case pageBuyAlt:
			pageForm.append(msg);
			if (!noCache) {
				pageForm.addCommand(buyAltCommand);
			}
			break;

		case pagePurchased:
			message += "Congratulations! \nYou've purchased the full game now.";
			message += "\nYou could enjoy playing it endlessly.";
			pageForm.append(message);

			pageForm.addCommand(playCommand);

			break;
		case pageTriesOver:
			message += "Your game tries are over. \nPlease renew the game to play further.";
			pageForm.append(message);
			pageForm.addCommand(buyPackageCommand);
			// Recording this page lets buyPackageCommand know it should fetch the price list
			// rather than a chosen game.
			requestPage = pageTriesOver;
			break;

		case pageConnError:
			// The advice differs per detected handset family; proxyPort is inserted for the two
			// whose advice names a port setting.
			if (deviceType == deviceSonyEricsson) {
				message = "Either the network is unable to connect or the java settings on your phone needs to be changed.Please go to settings and in 'Settings for java' and 'Internet Settings' change "
						+ "internet mode-HTTP \nSet Proxy-Yes \nPort - "
						+ proxyPort
						+ "\n"
						+ "If still its unable to connect, Please try again later or try downloading the game from the Games Club again.";
				pageForm.append(message);
			} else if (deviceType == deviceMotorola) {
				message = "Either the network is unable to connect or the java settings on your phone needs to be changed."
						+ "Please go to settings and in 'Web access'->"
						+ "'Web session'->Settings and  change Service type-HTTP \n"
						+ "Port - "
						+ proxyPort
						+ "\n"
						+ "If still its unable to connect, Please try again later or try downloading"
						+ " the game from the Games Club again.";
				pageForm.append(message);
			} else if (deviceType == deviceSamsung) {
				message = "Either the network is unable to connect or the java connection settings on your phone "
						+ "needs to be modified."
						+ "If still its unable to connect, Please try again later or try downloading"
						+ " the game from the Games Club again.";
				pageForm.append(message);
			} else {
				message = "The connection is taking too long."
						+ "\nPlease try again later or try downloading the game from the Games Club again.";
				pageForm.append(message);
			}

			break;

		case pageList:
			// parseList builds gameList from the reply; nothing goes into pageForm, and the list
			// is shown below instead of the form.
			parseList(msg);

			break;
		case pageAuthRequired:
			pageForm.append("Your need to authenticate before playing.");
			pageForm.addCommand(this.authenticateCommand);
			break;
		case pageAuthenticated:
			pageForm
					.append("Your have been authenticated continue playing.");
			pageForm.addCommand(playCommand);
			break;
		default:

			break;
		}

		if (page == pageList) {
			Display.getDisplay(this.gameMidlet).setCurrent(gameList);
		} else {
			pageForm.addCommand(exitCommand);
			pageForm.setCommandListener(this);
			Display.getDisplay(this.gameMidlet).setCurrent(pageForm);
		}

	}

	/**
	 * Record 1 holds either expiredMarker ("999"), meaning the full game is unlocked, or the
	 * remaining trial license. A stored trial must still pass parseLicense; one try is then
	 * counted down and saved before the game starts. For example an embedded "#<ce=3>#" is saved
	 * as "#<ce=2>#" on the first run, then 1 and 0, so three plays happen before the stored
	 * "#<ce=0>#" fails and leads to the tries-over page.
	 */
	void checkLicense() {
		try {
            // The store is closed on every branch before saveLicense, which opens it again.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            
            if (recordStore.getNumRecords() > 0) {
				
                //Found record
				String fromRMS = new String(recordStore.getRecord(1));
				
                if (fromRMS.equals(expiredMarker)) {
					//Full game unlocked, continue to play
					recordStore.closeRecordStore();
					this.gameMidlet.initScreens();
				} else {
					recordStore.closeRecordStore();
                    if (parseLicense(fromRMS,false)) {
						//Still left in RMS
                        saveLicense(rewriteLicense(fromRMS));
						this.gameMidlet.initScreens();
					} else {
					//No more left in RMS
                        showPage("", pageTriesOver, false);
					}
				}
                
            } else {
                recordStore.closeRecordStore();
                // With an empty store, the embedded license is tried first as a consumed license
                // that unlocks the full game, then as a trial; failing both asks for
                // authentication.
                if (parseLicense(license,true)) {
                    //Enabled game
                	saveLicense(expiredMarker);
                	this.gameMidlet.initScreens();
                	
                    
                }else if(parseLicense(license,false)){
                	saveLicense(rewriteLicense(license));
                	this.gameMidlet.initScreens();
                    
                }else{
                	showPage("", pageAuthRequired, false);
                }
            }
        } catch (Exception e) {
        	// Any store or parse error is only logged, and the current screen stays as it was.
        	System.out.println("Exception e"+e);
		}
	}
	
	/**
	 * Overwrites record 1 if present, otherwise creates it, so the store keeps a single license
	 * record; errors are ignored.
	 */
	void saveLicense(String licnse){
		try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, licnse.getBytes(),0, licnse.length());
            } else {
                recordStore.addRecord(licnse.getBytes(),0, licnse.length());	
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        	
        }
	}

	/**
	 * Clearing running ends the worker loop at its next check; the yield call is static and yields
	 * the calling thread.
	 */
	void exitApp() {
		try {

			this.running = false;
			worker.yield();
			worker = null;
			this.gameMidlet.notifyDestroyed();
			this.gameMidlet.destroyApp(true);
		} catch (Exception e) {
			System.out.println("Error" + e);
		}
	}

	/**
	 * Each branch picks a URL and a requestPage and sets busy; the worker thread then does the
	 * fetch, so this UI callback does not block on the network. Every command here is SCREEN type,
	 * so only that case is handled.
	 */
	public void commandAction(Command command, Displayable displayable) {
		switch (command.getCommandType()) {
		case Command.SCREEN:
			if (command == exitCommand) {
				exitApp();
			}
			if (command == buyCommand) {

				showConnecting();
				busy = true;
				requestUrl = overrideSubUrl;
				
				// 1 is pagePlay, so the reply is read as a play license.
				requestPage = 1;

			} else if (command == authenticateCommand) { // For authentication

				showConnecting();
				busy = true;
				// The subid value here is fixed rather than taken from SUB_ID.
				requestUrl = baseUrl + "gameid=" + this.gameId
						+ "&override=1" 
						+ "&subid=" 
						+ "716"
						+ "&distid="
						+ this.distId;	

				requestPage = pageAuthCommand;

			} else if (command == playCommand) {

				checkLicense();

			}

			else if (command == buyPackageCommand) {
				
				// This command is both the list's select command and the tries-over page's button;
				// requestPage tells which screen it came from.
				if (requestPage == pageList) {
					
					selectedIndex = gameList.getSelectedIndex();
					selectedUrl = gameUrls[selectedIndex];
					
					// Connect and return the game
					showConnecting();
					busy = true;
					// The list URL serves as a prefix, so it must already end in a query separator
					// such as '?' or '&'.
					requestUrl = selectedUrl + "gameid=" + this.gameId + 
							"&subid=" + gameSubIds[selectedIndex] +
							"&distid=" + this.distId +"&override=1";
					requestPage = pagePlayAlt;
				} else if (requestPage == pageTriesOver) {

					showConnecting();
					busy = true;
					// run hands the price list reply to parseList once it sees requestPage
					// pageList.
					requestUrl = priceUrl + "gameid=" + gameId +"&distid=" + distId;

					requestPage = pageList;

				}

			}

			else if (command == buyAltCommand) {

				showConnecting();
				busy = true;
				requestUrl = overrideUrl;

				// 4 is pagePurchased, so a successful reply unlocks the full game.
				requestPage = 4;

			} else {
				exitApp();
			}

			break;

		}

	}

	
	
	/**
	 * Returns true exactly when the text contains '^': without one, indexOf gives -1 and charAt
	 * throws, which is caught as false.
	 */
	boolean isMarked(String msg) {
		System.out.println("");
		char separator = ' ';
		try {

			int startPos = msg.indexOf('^');
			separator = msg.charAt(startPos);
			
		} catch (Exception e) {
			return false;
		}
		if (separator == '^')
			return true;

		return false;
	
	}

	/**
	 * run shows this when the play timer runs out; Exit is the only command it offers.
	 */
	void showExpired() {
		Form expiredForm = new Form("");
		expiredForm.append("Free Game Time Limit Expired");
		expiredForm.addCommand(exitCommand);
		expiredForm.setCommandListener(this);
		Display.getDisplay(this.gameMidlet).setCurrent(expiredForm);
	}

	/**
	 * Expects the items between "#~" and "~#", each followed by a comma, read in triples of name,
	 * subid and URL. For "#~Chess,12,url1,Golf,13,url2,~#" six items give two games. A missing
	 * marker, an item without a trailing comma or a count not divisible by three throws, is
	 * caught, and gameList is not rebuilt.
	 */
	void parseList(String msg) {

		String list;
		String str = "";

		itemsVector = new Vector();
		String xml = msg.trim();

		try {
			list = xml.substring(
					xml.indexOf("#~") + new String("#~").length(), xml
							.indexOf("~#"));
			list.trim();

			// entries come as name,subid,url triples separated by commas
			while (list.length() > 0) {

				String tempStr = list
						.substring(0, list.indexOf(","));
				str = tempStr;
				itemsVector.addElement(str);
				// Drops the item and its comma, so the loop ends once the text is used up.
				list = list
						.substring(list.indexOf(",") + 1, list.length());

			}
			this.gameNames = new String[itemsVector.size() / 3];
			this.gameUrls = new String[itemsVector.size() / 3];
			this.gameSubIds = new String[itemsVector.size() / 3];
			for (int i = 0, j = 0; j < itemsVector.size(); i++, j += 3) {
				this.gameNames[i] = (String) itemsVector.elementAt(j);
				this.gameSubIds[i] = (String) itemsVector.elementAt(j + 1);
				this.gameUrls[i] = (String) itemsVector.elementAt(j + 2);
			}

			gameList = new List("Craving for more fun?", Choice.IMPLICIT,
					gameNames, null);
			gameList.setSelectCommand(buyPackageCommand);
			gameList.addCommand(exitCommand);
			gameList.setCommandListener(this);

		} catch (Exception e) {

		}

	}

	/**
	 * Every 100 ms pass first checks the play timer, then, if busy, fetches requestUrl and handles
	 * the reply by requestPage. A break, as after an error page or a '^' message, ends the loop
	 * and with it the thread.
	 */
	public void run() {

		try {
			while (this.running) {

				if (timerActive) {
					int timerElapsed = (int) (System.currentTimeMillis() - timerStart);
					if (timerElapsed >= timerTimeout) {
						showExpired();
						timerActive = false;
					}

				}

				else if (busy) {
					
					
					response = fetchUrl(requestUrl);

					System.out.println("msg::" + response + "connectPage"
							+ requestPage);

					// fetchUrl signals failure with these strings. The one exception is an
					// IOException while closing, which reaches the catch below and ends the loop.
					if (response.equals("") || response.equals("err")
							|| response.equals("connerr")) {
						showPage(response, 6, false);
						break;
					}

					if (requestPage == pageBuy) {
						if (isMarked(response)) {
							// The message is the text between the first and last '^', e.g. "^Not
							// available^" gives "Not available".
							int index = response.indexOf('^');
							int endIndex = response.lastIndexOf('^');
							String pageMessage = response.substring(
									index + 1, endIndex);
							showPage(pageMessage, pageBuy, true);
							break;
						} else {
							// Unmarked replies carry their message between the first and last '$'.
							int index = response.indexOf('$');
							int endIndex = response.lastIndexOf('$');
							String pageMessage = response.substring(
									index + 1, endIndex);
							busy = false;
							showPage(pageMessage, pageBuy, false);
						}
					}

					else if (requestPage == pageList) {
						boolean chk = isMarked(response);
						// Each list reply is appended to debugLog, which is only printed.
						this.debugLog += response;
						System.out.println("debugMsg+_"+this.debugLog);
						if (chk) {
							int index = response.indexOf('^');
							int endIndex = response.lastIndexOf('^');
							String pageMessage = response.substring(
									index + 1, endIndex);
							showPage(pageMessage, pageBuy, true);
							break;
							} 
						 else {
								busy = false;
								showPage(response, pageList, false);
						}
					}

					else if (requestPage == pagePlay || requestPage == pagePlayAlt) {

						boolean chk = isMarked(response);
						this.debugLog += response;
						response=response.trim();
						System.out.println("HERE::"+response);
						System.out.println("CHK__"+chk);
						if (chk) {
							int index = response.indexOf('^');
							int endIndex = response.lastIndexOf('^');
							String pageMessage = response.substring(
									index + 1, endIndex);
							showPage(pageMessage, pageBuy, true);
							break;
						} else {
							String respns=response;
							// A reply that is a date license is replaced by a tries license before
							// parsing and saving, so a large try count is stored instead of the
							// date range.
							if(respns.startsWith("#<dt")){
								System.out.println("Came");
								respns="#<ce=99999>#";
							}
							busy = false;
							System.out.println("CHK license__"+chk);
							// If the reply does not parse, busy is cleared without changing the
							// screen, which stays on the wait form.
							if (parseLicense(respns,false)) {
								System.out.println("parseLicense "+chk);
								saveLicense(respns);
								System.out.println("parse RMS "+chk);
								showPage(response, pagePlay,
										false);
							}
						}

					}

					else if (requestPage == pagePurchased) {
						busy = false;
						// Here consumed is true, so only a date-only license with no end day and
						// zero span passes, and it is stored as expiredMarker instead of its own
						// text.
						if (parseLicense(response,true)) {
							saveLicense(expiredMarker);
							showPage(response, pagePurchased, false);
						}
					}
					
					else if (requestPage == pageBuyAlt) {
						if (isMarked(response)) {
							int index = response.indexOf('^');
							int endIndex = response.lastIndexOf('^');
							String pageMessage = response.substring(
									index + 1, endIndex);
							showPage(pageMessage, pageBuyAlt, true);
							break;
						} else {
							int index = response.indexOf('$');
							int endIndex = response.lastIndexOf('$');
							String pageMessage = response.substring(
									index + 1, endIndex);
							busy = false;
							showPage(pageMessage, pageBuyAlt, false);
						}
					}
					
					else if (requestPage == pageAuthCommand) { // For authentication

						boolean chk = isMarked(response);

						// The comparison ignores case and surrounding spaces. Instead of showing a
						// page, this queues the price list request and leaves busy set so the next
						// pass fetches it.
						if (response.trim().toLowerCase().equals("already authenticated")) {

							showConnecting();
							busy = true;
							requestUrl = priceUrl + "gameid=" + gameId + "&distid=" + distId;
							requestPage = pageList;
							
							
						}else if (chk) {
							int index = response.indexOf('^');
							int endIndex = response.lastIndexOf('^');
							String pageMessage = response.substring(
									index + 1, endIndex);
							showPage(pageMessage, pageBuy, true);
							break;
						} else {
							String respns=response;
							busy = false;
							if (parseLicense(respns,false)) {
								saveLicense(respns);
								showPage(response, pageAuthenticated,
										false);
							}
						}

					} 

					// progressGauge exists because every command that sets busy calls
					// showConnecting first.
					progressGauge.setValue(gaugeValue);
				}
				
				// sleep is static, so this pauses the worker thread itself between passes.
				worker.sleep(100);
			}

		} catch (Exception e) {
			// An exception anywhere in the loop ends it, and the finally clears busy.
			response = "err";
		} finally {
			busy = false;
			
		}

	}

	/**
	 * Follows 301, 302 and 307 redirects by reopening the Location URL. It returns the body on
	 * 200, "connerr" on the listed server and gateway errors, and "err" on any other status or
	 * exception. Each request gets the headers from setRequestHeaders, and progress steps go into
	 * gaugeValue for run to show.
	 */
	private String fetchUrl(String urlString) throws IOException {

		urlString = urlString.trim();
		String requestUrl = "";
		// sb is static and reused, so it is emptied before each fetch.
		sb.delete(0, sb.length());

		HttpConnection hc = null;

		InputStream is = null;
		OutputStream os = null;
		String responseStr = "";
		byte[] data = null;
		int count = -1;

		try {

			while (true) {
				hc = (HttpConnection) Connector.open(urlString);

				setRequestHeaders(hc);

				int respCode = hc.getResponseCode();
				gaugeValue = 1;

				if (respCode == HttpConnection.HTTP_TEMP_REDIRECT
						|| respCode == HttpConnection.HTTP_MOVED_TEMP
						|| respCode == HttpConnection.HTTP_MOVED_PERM) {
					urlString = hc.getHeaderField("location");
					hc.close();
				}

				else if (respCode == HttpConnection.HTTP_NOT_IMPLEMENTED
						|| respCode == HttpConnection.HTTP_VERSION
						|| respCode == HttpConnection.HTTP_INTERNAL_ERROR
						|| respCode == HttpConnection.HTTP_GATEWAY_TIMEOUT
						|| respCode == HttpConnection.HTTP_BAD_GATEWAY) {
					responseStr = "connerr";
					break;
				}
				else if (respCode == HttpConnection.HTTP_OK) {

					gaugeValue = 4;
					String contentType = hc.getType();

					is = hc.openInputStream();

					sb.setLength(0);

					long len = hc.getLength();
					int total = (int) len;
					gaugeValue = 6;

					// Reading to end of stream works whether or not the server sends a length.
					while ((count = is.read()) != -1) {
						appendByte((byte) count);
					}
					gaugeValue = 8;
					responseStr = sb.toString();
					gaugeValue = 10;
					break;
				} else {
					responseStr = "err";
					break;
				}
			}

		} catch (Exception e) {
			responseStr = "err";
		} finally {
			if (is != null) {
				// A close failure here throws out of fetchUrl despite the catch above.
				is.close();
			}
			if (hc != null) {
				hc.close();
			}

			data = null;
			os = null;
		}
		return responseStr;

	}

	private void appendByte(byte b) {
		sb.append((char) b);
	}

	/**
	 * User-Agent takes the form "Profile/<profiles> Configuration/<configuration>" from the MIDP
	 * system properties; Connection close asks the server not to keep the connection open.
	 */
	private void setRequestHeaders(HttpConnection hc) throws IOException {

		String con = System.getProperty("microedition.configuration");
		String pro = System.getProperty("microedition.profiles");
		String loc = System.getProperty("microedition.locale");

		String headerVal = "Profile/" + pro + " Configuration/" + con;

		hc.setRequestProperty("User-Agent", headerVal);

		hc.setRequestProperty("Accept", "application/octet-stream");
		hc.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		hc.setRequestProperty("Connection", "close");

	}
	
	
/**
 * Reads a license of the form "#<tag=value><tag=value>#" between the first and last '#'. Tags are
 * recognised by substring in the order ce (tries), re (play seconds) and dt (date range), and
 * their values go into fields. It arms the play timer whenever an accepted license has an re tag,
 * and returns whether the combination is playable. With consumed false, tries need ceLimit above
 * 0, re alone needs reSeconds above 0, and any date range needs an end day and an end instant
 * still in the future.
 */
boolean parseLicense( String lc,boolean consumed) 
{
	
	periodLicense = false;
	System.out.println("license="+ lc);   

    boolean containsCe = false;
    boolean containsDt = false;
    boolean containsRe = false;
    
    
    
    long totalMonth=0;
    long monthLeft=0;
    long dateDiff = 0;
    long today = Calendar.getInstance().getTime().getTime();
    long checkDate=0;
    long gameExpiry=0;
    
    String remainingPart = lc.substring(lc.indexOf('#')+1,lc.lastIndexOf('#'));
    
    while(remainingPart.indexOf('<') > -1)
    {
    	// Each pass takes the text between the next '<' and '>' and drops it. A '<' with no later
    	// '>' makes substring throw, and the exception leaves the method.
    	String par = remainingPart.substring(remainingPart.indexOf("<")+1,remainingPart.indexOf(">"));
    	remainingPart =remainingPart.substring(remainingPart.indexOf('>')+1);

    	if(par.indexOf("ce=") != -1)
    	{
    		containsCe = true;
    		ceLimit = Integer.parseInt(par.substring(par.indexOf('=')+1).trim());
    	}
    	else if(par.indexOf("re") != -1)
    	{
    		// Any tag that contains "re" but not "ce=" counts as a play time tag.
    		containsRe = true;
    		reSeconds = Integer.parseInt(par.substring(par.indexOf('=')+1).trim());
    	}
    	else if(par.indexOf("dt") != -1)
    	{
    		containsDt = true;
    		System.out.println("GOT DT");
    		
    		try{
    		
    		// start date as year-month-day, optionally followed by "en" and the end date
    		String temp = par.substring(par.indexOf('=') + 1);
    		
    		// stYear and stMonth come from the parts before each '-'.
    		stYear = Integer.parseInt(temp.substring(0,temp.indexOf('-')).trim());
    		temp = temp.substring(temp.indexOf('-')+1);
    		stMonth = Integer.parseInt(temp.substring(0,temp.indexOf('-')).trim());
    		
			// For "dt=Y-M-D en=Y2-M2-D2" the start day is read up to "en", and the end year, month
			// and day follow the next '='. Without an end date the start day is forced to 1. A
			// parse error is caught and leaves the remaining fields unchanged.
			if (temp.indexOf("en") > -1) {
				temp = temp.substring(temp.indexOf('-') + 1);
				stDt = Integer.parseInt(temp.substring(0, temp.indexOf("en"))
						.trim());
				temp = temp.substring(temp.indexOf('=') + 1);
				enYear = Integer.parseInt(temp.substring(0, temp.indexOf('-')).trim());
				temp = temp.substring(temp.indexOf('-') + 1);
				enMonth = Integer.parseInt(temp.substring(0, temp.indexOf('-')).trim());
				temp = temp.substring(temp.indexOf('-') + 1);
				enDt = Integer.parseInt(temp.trim());
			} else {
				stDt = 1;
			}
    		
    		
			} catch (Exception e) {
				System.out.println("<<<<<<stDt="+stDt);

			}
    		// The start instant is built on a calendar set to the current time. Both start and end
    		// get the same time fields, so their difference does not depend on the current time of
    		// day.
    		Calendar cal = Calendar.getInstance();
    			
    		if(stDt > 0)
    			cal.set(cal.DAY_OF_MONTH,stDt);
    		
    		
    		cal.set(cal.MONTH,stMonth-1);
    		cal.set(cal.YEAR, stYear);
    		
    		cal.set (Calendar.HOUR, 24); 
    		cal.set (Calendar.MINUTE, 0); 
    		cal.set (Calendar.SECOND, 0); 
    		cal.set (Calendar.MILLISECOND, 0);

    		totalMonth = cal.getTime().getTime();
    		
    		
    		
    		// Without an end day the calendar stays at the start, so monthLeft equals totalMonth,
    		// dateDiff is 0 and gameExpiry measures the time until the start date.
    		if(enDt > 0)
    		{
    			cal.set(cal.DAY_OF_MONTH,enDt);
        		cal.set(cal.MONTH,enMonth-1);
        		cal.set(cal.YEAR, enYear);
        		cal.set (Calendar.HOUR, 24); 
        		cal.set (Calendar.MINUTE, 0); 
        		cal.set (Calendar.SECOND, 0); 
        		cal.set (Calendar.MILLISECOND, 0);
    		}
    		
    		monthLeft= cal.getTime().getTime();
    		dateDiff = monthLeft-totalMonth;
    		gameExpiry=(monthLeft-today);
    		
    	}
    }

    System.out.println(containsCe+":"+containsRe+":"+containsDt+":"+consumed);
    // A license with no recognised tag fails either way; when consumed it reaches the final return
    // false.
    if(!containsCe && !containsRe && !containsDt && !consumed)
    	return false;
    
    //Only a date period
    else if(!containsCe && !containsRe && containsDt)
    {
    	// As a purchase check, a date-only license passes only with no end day and no span between
    	// start and end.
    	if(consumed)
    	{
    		System.out.println("New Game Licence chk ");
    		
    		if(enDt > 0 || dateDiff >0)
    		{
    			return false;
    		}
    		else{
    			return true;
    		}
    		
    		
    	}
    	else
    	{
    		System.out.println("Time Period Expiry "+enDt+"  :"+gameExpiry);
    		// As a trial, a date-only license needs an end day and an end instant after now;
    		// passing marks it periodLicense.
    		if(enDt>0 && gameExpiry > 0){
    			periodLicense = true;
    			return true;
    		}else{
    			return false;
    		}
    	}
    }
    
    //Only a play time
    else if(!containsCe && containsRe && !containsDt && !consumed)
    {
    	//unlimited game tries
    	//eg #<re=1200>#
    	
    	if(this.reSeconds > 0)
        {
    		//start the play timer
            timerStart = System.currentTimeMillis();
            timerActive = true;
            // Timer length in milliseconds, e.g. re=1200 gives 1,200,000 ms, which is 20 minutes.
            timerTimeout = reSeconds * 1000;
    		return true;
        }
    	else
    		return false;
    	
    }
    
    //Play time within a date period
    else if(!containsCe && containsRe && containsDt && !consumed)
    {
    	//unlimited game time
    	
    	if(enDt>0 && gameExpiry > 0 && reSeconds >0){
    		//start the play timer
            timerStart = System.currentTimeMillis();
            timerActive = true;
            timerTimeout = reSeconds * 1000;
    		return true;
        }
    	else
    		return false;
    	
    	
    }
    //Only a number of tries
    else if(containsCe && !containsRe && !containsDt && !consumed)
    {
    	//Limited no of tries without authentication
    	//eg #<ce=6>#
    	String licenseString="#<ce="+this.ceLimit+">#";
    	
    	// ceLimit counts remaining tries; 0 or less fails, which is how a fully used trial ends.
    	if( ceLimit >0)
    	{
    		return true;
    	}
    	else
    		return false;
    }
    
    //Tries within a date period
    else if(containsCe && !containsRe && containsDt && !consumed)
    {
    	//Limited no of tries for limited time without authentication
    	if(enDt>0 && gameExpiry > 0){
    		
    		if( ceLimit >0)
        	{
        		return true;
        	}
        	else
        		return false; 
        }
    	else
    		return false;
    }

    //Tries and play time
    else if( containsCe && containsRe && !containsDt && !consumed)
    {
    	// The timer starts whenever tries remain, with its length taken from reSeconds.
    	if( ceLimit >0){
    		//start the play timer
            timerStart = System.currentTimeMillis();
            timerActive = true;
            timerTimeout = reSeconds * 1000;
    		return true;
        }
    	else
    		return false;	
    	
    }

    //Tries, play time and date period
    else if(containsCe && containsRe && containsDt && !consumed)
    {
    	//Limited no time, no of tries,time limit for game

    	if(enDt>0 && gameExpiry > 0){
    		
    		if( ceLimit >0){
                timerStart = System.currentTimeMillis();
                timerActive = true;
                timerTimeout = reSeconds *1000;
        		return true;
            }
        	else
        		return false; 
        }
    	else
    		return false;
    	
    }
    // Reached for every combination checked with consumed true except date-only.
    return false;
}



/**
 * Counts one try down by editing the value of the first tag, and decrements only when a ce tag
 * exists anywhere. For example "#<ce=5>#" becomes "#<ce=4>#", while "#<re=60>#" comes back as
 * "#<re=60>#". A first value that is not a number makes parseInt throw.
 */
String rewriteLicense(String license)
{
	// periodLicense comes from the last parseLicense call, so this must run right after
	// parseLicense has accepted the same license.
	if(periodLicense)
		return license;
	String before=license.substring(license.indexOf("#"),license.indexOf("=")+1);
	String after=license.substring(license.indexOf(">"),license.lastIndexOf('#')+1);
	String temp=license.substring(license.indexOf('=')+1,license.indexOf(">"));
	int subt=1;
	if(license.indexOf("ce=") == -1)
		subt=0;
	
	
	int allowedFreePlay=Integer.parseInt(temp);
	
	return before+(allowedFreePlay-subt)+after;
}


	
}
