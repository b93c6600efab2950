package com.garnobex.parallelworlds;

/**
 * Touch and key state; setMouse and key handlers write the underscore fields, getControl copies
 * them into the plain fields once per frame.
 */
public class Control {
    public boolean keyBack;				// нажата аппаратная кнопка BACK (назад)
    public boolean keyMenu;				// нажата аппаратная кнопка MENU (меню)
    public boolean _keyBack;
    public boolean _keyMenu;

    public boolean nextTouchEvents;		// очередные нажатия пальцем

    public int mouseX, mouseY, mouseMode;
    public int mouseX1, mouseY1, mouseMode1;
    public int mouseX2, mouseY2, mouseMode2;
    public int _mouseX, _mouseY, _mouseMode;
    public int _mouseX1, _mouseY1, _mouseMode1;
    public int _mouseX2, _mouseY2, _mouseMode2;
    public int mouseStartX, mouseStartY;
    public int mouseStartX1, mouseStartY1;
    public int mouseStartX2, mouseStartY2;
    public int _mouseStartX, _mouseStartY;
    public int _mouseStartX1, _mouseStartY1;
    public int _mouseStartX2, _mouseStartY2;

    public int joystickDirection; 		// направление в джоистике/кнопках: -1 - влево, 1 - вправо, 0 - нет направления
    public int startJoystickDirection;	// направление в джоистике/кнопках на предыдущем фрейме
    public int joystickButton; 			// нажатая кнопка в джоистике/кнопках: 1-3
    public int oldJoystickButton; 		// нажатая кнопка в джоистике/кнопках в предыдущем фрейме
    public int startJoystickButton; 	// нажатая кнопка в джоистике/кнопках на предыдущем фрейме-1

    public int hardLeftButtonStatus;	// 1 - идёт процесс нажатия, 0 - идёт процесс отжатия
    public int hardRightButtonStatus;	// 1 - идёт процесс нажатия, 0 - идёт процесс отжатия
    public int hardFireButtonStatus; 	// 1 - идёт процесс нажатия, 0 - идёт процесс отжатия
    public int hardJumpButtonStatus; 	// 1 - идёт процесс нажатия, 0 - идёт процесс отжатия
    public int hardMagicButtonStatus; 	// 1 - идёт процесс нажатия, 0 - идёт процесс отжатия

    public int buttonLeftX, buttonLeftY; 		// точные координаты центра кнопки
    public int buttonRightX, buttonRightY;
    public int buttonFireX, buttonFireY;
    public int buttonJumpX, buttonJumpY;
    public int buttonMagicX, buttonMagicY;

    public boolean mouseNoMoving; 		// курсор по-прежнему в области нажатия
    public boolean mouseNoMovingSmall; 	// курсор по-прежнему в небольшой области нажатия


    public Control() {
        resetControl();
    }


	/**
	 * Per frame: takes a snapshot of pending input, turns a release into idle for the next frame
	 * so it is seen only once, and derives joystick direction and button.
	 */
	public void getControl(float deltaTime, int screenWidth) {
		oldJoystickButton=joystickButton;
		mouseMode=_mouseMode;mouseMode1=_mouseMode1;mouseMode2=_mouseMode2;
		mouseX=_mouseX;mouseY=_mouseY;mouseX1=_mouseX1;mouseY1=_mouseY1;mouseX2=_mouseX2;mouseY2=_mouseY2;
		mouseStartX=_mouseStartX;mouseStartY=_mouseStartY;mouseStartX1=_mouseStartX1;mouseStartY1=_mouseStartY1;mouseStartX2=_mouseStartX2;mouseStartY2=_mouseStartY2;
		// Mode 2 (release) is reported for exactly one frame; afterwards the pending mode becomes
		// 3.
		if (mouseMode==2) _mouseMode=3;
		if (mouseMode1==2) _mouseMode1=3;
		if (mouseMode2==2) _mouseMode2=3;
        nextTouchEvents=true;

		// курсор по-прежнему в области нажатия
		if (mouseMode==0) {mouseNoMoving = true; mouseNoMovingSmall = true;}
		// Drag tolerance from the touch start point: 250 units for mouseNoMoving, 60 for
		// mouseNoMovingSmall; once exceeded the flag stays false until the next press.
		if (mouseNoMoving) if (Math.abs(mouseX-mouseStartX)>=250 || Math.abs(mouseY-mouseStartY)>=250) mouseNoMoving = false;
		if (mouseNoMovingSmall) if (Math.abs(mouseX-mouseStartX)>=60 || Math.abs(mouseY-mouseStartY)>=60) mouseNoMovingSmall = false;

		// влево
		joystickDirection=0;
		// Left half: a touch within 670 units of the button centre on both axes counts; right is
		// checked after, so in an overlap right wins.
		if (mouseMode1<=1 && Math.abs(mouseX1-buttonLeftX)<=670 && Math.abs(mouseY1-buttonLeftY)<=670) {
			joystickDirection=-1; startJoystickDirection=-1;
		}
		// вправо
		if (mouseMode1<=1 && Math.abs(mouseX1-buttonRightX)<=670 && Math.abs(mouseY1-buttonRightY)<=670) {
			joystickDirection=1; startJoystickDirection=1;
		}
		// Sliding off the buttons while still down keeps the last direction; only a release clears
		// it.
		if (joystickDirection==0 && mouseMode1<=1) joystickDirection=startJoystickDirection;
		if (mouseMode1>=2) startJoystickDirection=0;

		// огонь
		joystickButton=0;
		if (mouseMode2<=1 && Math.abs(mouseX2-buttonFireX)<=670 && Math.abs(mouseY2-buttonFireY)<=670) {
			joystickButton=1; startJoystickButton=1;
		}
		// прыжок
		if (mouseMode2<=1 && Math.abs(mouseX2-buttonJumpX)<=670 && Math.abs(mouseY2-buttonJumpY)<=670) {
			joystickButton=2; startJoystickButton=2;
		}
		// магия
		if (mouseMode2<=1 && Math.abs(mouseX2-buttonMagicX)<=520 && Math.abs(mouseY2-buttonMagicY)<=520) {
			joystickButton=3; startJoystickButton=3;
		}
		if (joystickButton==0 && mouseMode2<=1) joystickButton=startJoystickButton;
		if (mouseMode2>=2) startJoystickButton=0;

		keyBack=_keyBack;
		keyMenu=_keyMenu;
		// Key presses are consumed: each press is visible to one frame only.
		_keyBack= false; _keyMenu = false;
	}


	public void resetControl() {
        nextTouchEvents=true;
		keyBack=false;  keyMenu=false;
		_keyBack=false; _keyMenu=false;
        // Mode 3 means no touch, so nothing is pressed after a reset.
        mouseMode = 3; mouseMode1 = 3; mouseMode2 = 3;
        _mouseMode = 3; _mouseMode1 = 3; _mouseMode2 = 3;
		hardLeftButtonStatus = 0;
		hardRightButtonStatus = 0;
		hardFireButtonStatus = 0;
		hardJumpButtonStatus = 0;
		hardMagicButtonStatus = 0;
		joystickDirection = 0; startJoystickDirection = 0;
		joystickButton = 0; oldJoystickButton = 0; startJoystickButton = 0;
		mouseNoMoving = false;
        mouseNoMovingSmall = false;
    }

	
	/**
	 * Left/right sit at the bottom left, jump/fire at the bottom right, magic at the bottom
	 * centre; 670 matches the hit box half-size in getControl.
	 */
	public void setButtons(int screenWidth, int screenHeight) {
		buttonLeftX = 670;					buttonLeftY = screenHeight - 670;
		buttonRightX = 2010;				buttonRightY = screenHeight - 670;
		buttonJumpX = screenWidth - 670;	buttonJumpY = screenHeight - 670;
		buttonFireX = screenWidth - 2010;	buttonFireY = screenHeight - 670;
		buttonMagicX = screenWidth / 2;		buttonMagicY = screenHeight - 520;
	}


    public void setMouse(int x, int y, boolean start, int mode, int screenWidth, boolean singlePointer) {
        _mouseX=x; _mouseY=y;
        if (start) {_mouseStartX=x; _mouseStartY=y;}
        _mouseMode=mode;
        // Touches left of centre minus 520 drive the movement side (1), all others the action side
        // (2).
        if (x<screenWidth / 2 - 520) {
            _mouseX1=x; _mouseY1=y;
            if (start) {_mouseStartX1=x; _mouseStartY1=y;}
            _mouseMode1=mode;
        } else {
            _mouseX2=x; _mouseY2=y;
            if (start) {_mouseStartX2=x; _mouseStartY2=y;}
            _mouseMode2=mode;
        }
		// With a single pointer a release ends both sides at once.
		if (singlePointer) {
			if (mode==2) {_mouseMode1=2;_mouseMode2=2;}
		} // иначе касание засчитывается и влево, и вправо
    }
}
