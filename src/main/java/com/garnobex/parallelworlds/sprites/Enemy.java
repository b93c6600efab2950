/*
 * Simulates one enemy on a grid whose cells are 600 units wide. The game loop calls next once per
 * frame: it counts down timers, then either runs the dead fall-and-respawn cycle or the movement
 * rule chosen by kind. Every move works the same way: the enemy steps first, probes blocks through
 * g.getBlock, and rolls back to oldX/oldY if the step hits something. wound and dead change state
 * that the next call to next acts on, and reset restores the per-kind sizes, lives and damage
 * after a respawn.
 */
package com.garnobex.parallelworlds.sprites;

import com.garnobex.parallelworlds.Game;
import com.garnobex.parallelworlds.Sound;

public class Enemy
{
	/**
	 * Hits left before dead is called; reset sets it to 1, or to 2 for kinds 4 and -4.
	 */
	public int lives;
	/**
	 * The start cell is fixed at construction. The reborn cell is the respawn target, and
	 * rebornFieldX is set to -1 while no target has been chosen.
	 */
	public int startFieldX,startFieldY,rebornFieldX,rebornFieldY;
	/**
	 * oldX/oldY hold the position from the end of the previous frame, which is where movement
	 * rolls back to. sy is vertical speed, and positive sy moves down. The timers count down by
	 * timeDelta and use -1 to mean inactive.
	 */
	public float x,y,startY,oldX,oldY,sy,timer1,rebornTime,rebornPortalTime,immortalTime;
	/**
	 * The half-widths set how far from x the side and foot probes reach, and moveHeight2 sets
	 * vertical probe offsets. All of these depend on kind and are set in reset.
	 */
	public int moveWidth2,bootWidth2,moveHeight2,kind,damage;
	public boolean directionIsRight,isJumpingY, isFlying, isBig,pendingDirectionIsRight,isDead;
	
	/**
	 * No check of immortalTime happens here. With two lives, the first call leaves one life and 10
	 * time units of immortalTime, and the second call calls dead.
	 */
	public void wound(Game g)
	{
		lives--;
		if (lives>0) immortalTime=10;
		else dead(g);
	}
	
	public Enemy(int fieldX,int fieldY,int kind)
	{
		startFieldX=fieldX;
		startFieldY=fieldY;
		rebornFieldX=fieldX;
		rebornFieldY=fieldY;
		// Cell to world position: x is the cell's horizontal centre, y is its lower edge. For
		// example, cell (2,1) gives x=1500, y=1200.
		this.x=300+fieldX*600;
		this.y=600+fieldY*600;
		oldX=x;
		oldY=y;
		this.kind=kind;
		
		directionIsRight=false;
		pendingDirectionIsRight=false;
		isJumpingY=false;
		sy=0;
		timer1=-1;
		rebornTime=-1;
		rebornPortalTime=-1;
		
		isDead=false;
		
		// y is assigned before this call because reset copies it into startY for kind -3.
		reset(kind);
		
	}

	/**
	 * An unlisted kind keeps its previous sizes and damage, which are zero on first construction.
	 */
	public void reset(int kind)
	{
		lives=1;
		isBig=false;
		isFlying=false;
		immortalTime=-1;
		
		if (kind==1) {moveWidth2=300;bootWidth2=200;moveHeight2=200;damage=10;}
		else if (kind==2 || kind==-1 || kind==-2) {moveWidth2=300;bootWidth2=200;moveHeight2=240;damage=15;}
		else if (kind==3) {isFlying=true;moveWidth2=300;bootWidth2=200;moveHeight2=400;damage=20;}
		else if (kind==-3) {isFlying=true;moveWidth2=300;bootWidth2=200;moveHeight2=240;timer1=0;pendingDirectionIsRight=true;startY=y;damage=20;}
		else if (kind==4 || kind==-4) {lives=2;moveWidth2=600;bootWidth2=300;moveHeight2=200;damage=20;isBig=true;}
		else if (kind==5 || kind==-5) { moveWidth2=300;bootWidth2=300;moveHeight2=300;damage=15;}
	}
	
	/**
	 * Setting rebornFieldX to -1 tells next to search for a free respawn cell once rebornTime
	 * drops to 20 or below.
	 */
	public void dead(Game g)
	{
		isDead=true;
		isJumpingY=true;
		sy=0;
		rebornTime=200;
		rebornFieldX=-1;
	}
	
	public void next(Game g,float timeDelta,Sound s)
	{
		// When the post-respawn portal timer runs out, the reborn cell falls back to the start
		// cell.
		if (this.rebornPortalTime>0)
		{
			this.rebornPortalTime-=timeDelta;
			if (rebornPortalTime<=0)
			{
				rebornPortalTime=-1;
				rebornFieldX=startFieldX;
				rebornFieldY=startFieldY;
			}
		}
		
		if (this.immortalTime>0)
		{
			this.immortalTime-=timeDelta;
			if (immortalTime<=0)
			{
				immortalTime=-1;
			}
		}
		
		
		if (isDead)
		{
			// The free cell is searched near the start cell and read back from g.tempX/g.tempY.
			// Because rebornFieldX is no longer negative afterwards, the search runs once per
			// death.
			if (rebornTime<=20 && rebornFieldX<0)
			{
				g.findFreeSpaceInField(g.gameLayer,startFieldX,startFieldY,true,false,false);
				rebornFieldX=g.tempX;
				rebornFieldY=g.tempY;
			}
			rebornTime-=timeDelta;
			if (rebornTime<=0)
			{
				rebornTime=-1;
				
				// Respawn puts the enemy at the chosen cell, resets its motion and sets oldX/oldY
				// so the first step has a valid rollback point.
				this.x=300+rebornFieldX*600;
				this.y=600+rebornFieldY*600;
				this.isDead=false;
				oldX=x;
				oldY=y;
				
				this.isJumpingY=false;
				this.sy=0;
				timer1=-1;
				
				reset(kind);
				
				// After the 200-unit death cycle, a 20-unit portal timer starts.
				rebornPortalTime=20;
			}
			else
			{
				//падение
				if (this.y<g.screenHeight*600+2000)
				{
					// Position is advanced both before and after the velocity change. With
					// sy capped at 20, the fall is at most 2*20*7=280 units per unit of timeDelta.
					this.y+=sy*timeDelta*7;
					sy+=2*timeDelta;
					if (sy>20) sy=20;
					this.y+=sy*timeDelta*7;
				}
			}
			
			// Returning early skips the water check and the oldX/oldY update below.
			return;
		}
		else
		{
			Player player=g.player;
			float newCoord;
			//проверить не в блоке ли мы?
			if (g.getBlock(g.gameLayer,x,y, 0, -1)<=-33)
			{
				// Only isJumpingY depends on the search result. The position and rollback point
				// are reassigned either way.
				if (g.findFreeSpaceInField(
						g.gameLayer,g.tempX,g.tempY,false,
						kind==4 || kind==-4,player.x < x))
					this.isJumpingY=false;
					x=300+g.tempX*600;
					y=600+g.tempY*600;
				
					oldX=x;
					oldY=y;	
			}
			
			if (kind==1)
			{
				//я - обычная псина
				//проверка - а не упал ли я в обрыв?
				if (!isJumpingY && ( 
						g.getBlock(g.gameLayer,x,y,bootWidth2,0)>=0 ||
						g.getBlock(g.gameLayer,x,y,-bootWidth2,0)>=0))
				{
					isJumpingY=true;
					sy=0;
				}
	
				
				// Kinds 1, -1, 4 and -4 share this patrol: walk, and at a wall on one side return
				// to oldX and face the other way. Their only difference is speed: 40, 30, 25 and
				// 35.
				newCoord=this.x+timeDelta*40*(directionIsRight?1:-1);
				x=newCoord;
				//если в следующий шаг уткнемся в стену - заворачиваем
				if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33)
				{
					if (directionIsRight) x=oldX;
					directionIsRight=false;
				}
				if (g.getBlock(g.gameLayer,x,y, -moveWidth2,-1)<=-33)
				{
					if (!directionIsRight) x=oldX;
					directionIsRight=true;
				}
				
				//движение в прыжке
				if (isJumpingY)
				{
					// This is the same double-step gravity as in the death fall.
					y+=sy*timeDelta*7;
					sy+=2*timeDelta;
					if (sy>20) sy=20;
					y+=sy*timeDelta*7;
							
					int b1=g.getBlock(g.gameLayer,x,y,-bootWidth2,0);
					int b2=g.getBlock(g.gameLayer,x,y,bootWidth2,0);
				
					// The enemy lands when either foot probe returns -1 or less. y then snaps to
					// the row edge taken from g.tempY, which the last probe left behind.
					if (b1<=-1 || b2<=-1)
					{
						isJumpingY=false;
						y=g.tempY*600;
					}	
				}
				
			}
			else if (kind==-1)
			{
				//есть - собачка с мехом
				//проверка - а не упал ли я в обрыв?
				if (!isJumpingY && ( 
						g.getBlock(g.gameLayer,x,y,bootWidth2,0)>=0 ||
						g.getBlock(g.gameLayer,x,y,-bootWidth2,0)>=0))
				{
					isJumpingY=true;
					sy=0;
				}
	
				
				newCoord=this.x+timeDelta*30*(directionIsRight?1:-1);
				x=newCoord;
				//если в следующий шаг уткнемся в стену - заворачиваем
				if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33)
				{
					if (directionIsRight) x=oldX;
					directionIsRight=false;
				}
				if (g.getBlock(g.gameLayer,x,y, -moveWidth2,-1)<=-33)
				{
					if (!directionIsRight) x=oldX;
					directionIsRight=true;
				}
				
				//движение в прыжке
				if (isJumpingY)
				{
					y+=sy*timeDelta*7;
					sy+=2*timeDelta;
					if (sy>20) sy=20;
					y+=sy*timeDelta*7;
							
					int b1=g.getBlock(g.gameLayer,x,y,-bootWidth2,0);
					int b2=g.getBlock(g.gameLayer,x,y,bootWidth2,0);
				
					if (b1<=-1 || b2<=-1)
					{
						isJumpingY=false;
						y=g.tempY*600;
					}	
				}
			}
			else if (kind==2)
			{
				//мокрая
				
				//проверка - а не упал ли я в обрыв?
				if (!isJumpingY && ( 
						g.getBlock(g.gameLayer,x,y,bootWidth2,0)>=0 ||
						g.getBlock(g.gameLayer,x,y,-bootWidth2,0)>=0))
				{
					isJumpingY=true;
					sy=0;
				}
				//если stun уже прошел
				if (timer1<=0)
				{
				//если в следующий шаг уткнемся в стену - заворачиваем
				newCoord=x+timeDelta*60*(directionIsRight?1:-1);
				x=newCoord;
				if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33
				|| g.getBlock(g.gameLayer,x,y,moveWidth2,0)>=0 && !isJumpingY )
				{
					if (directionIsRight) x=oldX;
					pendingDirectionIsRight=false;
					//then stun
					timer1=8;
				}
				if (g.getBlock(g.gameLayer,x,y, -moveWidth2,-1)<=-33
				|| g.getBlock(g.gameLayer,x,y, -moveWidth2,0)>=0 && !isJumpingY )
				{
					if (!directionIsRight) x=oldX;
					pendingDirectionIsRight=true;
					//then stun
					timer1=8;
				}
				}
				else
				{
				 //продолжаем stun
					timer1-=timeDelta;
					if (timer1<=0) {timer1=-1;
					directionIsRight=pendingDirectionIsRight;
					}
				}
				
				//движение в прыжке
				if (isJumpingY)
				{
					y+=sy*timeDelta*7;
					sy+=2*timeDelta;
					if (sy>20) sy=20;
					y+=sy*timeDelta*7;
							
					int b1=g.getBlock(g.gameLayer,x,y,-bootWidth2,0);
					int b2=g.getBlock(g.gameLayer,x,y,bootWidth2,0);
				
					if (b1<=-1 || b2<=-1)
					{
						isJumpingY=false;
						y=g.tempY*600;
					}	
				}
				
			}
			else if (kind==-2)
			{
				//механический паук
				
				//проверка - а не упал ли я в обрыв?
				if (!isJumpingY && ( 
						g.getBlock(g.gameLayer,x,y,bootWidth2,0)>=0 ||
						g.getBlock(g.gameLayer,x,y,-bootWidth2,0)>=0))
				{
					isJumpingY=true;
					sy=0;
				}
				
				//если игрок нас увидел
				if (Math.abs(y-player.y)<600)
				{
					newCoord=x+timeDelta*150*(directionIsRight?1:-1);
				}
				else
				{
					newCoord=x+timeDelta*50*(directionIsRight?1:-1);
				}
				x=newCoord;
				
					//если в следующий шаг уткнемся в стену - заворачиваем
					
					if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33
					|| g.getBlock(g.gameLayer,x,y,moveWidth2,0)>=0 && !isJumpingY )
					{
						if (directionIsRight) x=oldX;
						directionIsRight=false;
					}
					if (g.getBlock(g.gameLayer,x,y, -moveWidth2,-1)<=-33
					|| g.getBlock(g.gameLayer,x,y, -moveWidth2,0)>=0 && !isJumpingY )
					{
						if (!directionIsRight) x=oldX;
						directionIsRight=true;
					}
					
				
				
				//движение в прыжке
				if (isJumpingY)
				{
					y+=sy*timeDelta*7;
					sy+=2*timeDelta;
					if (sy>20) sy=20;
					y+=sy*timeDelta*7;
							
					int b1=g.getBlock(g.gameLayer,x,y,-bootWidth2,0);
					int b2=g.getBlock(g.gameLayer,x,y,bootWidth2,0);
				
					if (b1<=-1 || b2<=-1)
					{
						isJumpingY=false;
						y=g.tempY*600;
					}	
				}
				
			}
			else if (kind==3)
			{
				//ноли-бабочка
				boolean blocked=false;
				
				// Kind 3 flies toward the player at 25 units per time unit. It ignores gaps of 300
				// units or less on each axis, so it hovers near the player instead of jittering.
				if (x>player.x+300)
				{
					directionIsRight=false;
					newCoord=x-timeDelta*25;
					x=newCoord;
					if (g.getBlock(g.gameLayer,newCoord,y, -moveWidth2,-1)<=-33
							|| g.getBlock(g.gameLayer,x,y, -moveWidth2,-1-moveHeight2)<=-33)
					{
						x=oldX;
						blocked=true;
					}
				
				}
				else if (x<player.x-300)
				{
					directionIsRight=true;
					newCoord=x+timeDelta*25;
					x=newCoord;
					if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33
							|| g.getBlock(g.gameLayer,x,y, moveWidth2,-1-moveHeight2)<=-33)
					{
						x=oldX;
						blocked=true;
					}
				}
				
				//уперлись в стену - поднимаемся
				if (y>=player.y+300 || blocked)
				{
					newCoord=y-timeDelta*25;
					y=newCoord;
					// The head probe sits 2*moveHeight2 above y; for kind 3 that is 800 units.
					if (g.getBlock(g.gameLayer,x,newCoord, -bootWidth2,-moveHeight2*2)<=-33
							|| g.getBlock(g.gameLayer,x,y, bootWidth2,-moveHeight2*2)<=-33)
					{
						y=oldY;
					}

				}
				else if (y<player.y-300)
				{
					newCoord=y+timeDelta*25;
					y=newCoord;
					if (g.getBlock(g.gameLayer,x,newCoord, -bootWidth2,0)<=-33
							|| g.getBlock(g.gameLayer,x,y, bootWidth2,0)<=-33)
					{
						y=oldY;
					}
				}
		
			}
			else if (kind==-3)
			{
				//полет волнами по косинусу
				newCoord=this.x+timeDelta*120*(directionIsRight?1:-1);
				x=newCoord;
				if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33
						|| g.getBlock(g.gameLayer,x,y, moveWidth2,-1-moveHeight2)<=-33)
				{
					if (directionIsRight) x=oldX;
					directionIsRight=false;
				}
				if (g.getBlock(g.gameLayer,x,y, -moveWidth2,-1)<=-33
						|| g.getBlock(g.gameLayer,x,y, -moveWidth2,-1-moveHeight2)<=-33)
				{
					if (!directionIsRight) x=oldX;
					directionIsRight=true;
				}
				
				timer1+=timeDelta;
				// (cos-1) ranges from -2 to 0, so the offset from startY stays between 0 and 2000
				// units down when the flag is true, or up when it is false. At timer1 = 5π ≈ 15.7
				// the offset reaches its 2000-unit peak.
				y=startY+(float)(Math.cos(timer1*0.2f)-1)*(pendingDirectionIsRight?-1000:1000);
				//ударились головой - начинаем волну вниз
				if (y<moveHeight2
						|| g.getBlock(g.gameLayer,x,y, -bootWidth2,-moveHeight2*2)<=-33
						|| g.getBlock(g.gameLayer,x,y, bootWidth2,-moveHeight2*2)<=-33)
				{
					// On hitting a ceiling or rising above y = moveHeight2, the enemy clamps below
					// the obstacle and starts a new downward wave from there.
					y=y<moveHeight2?moveHeight2:(g.tempY+1)*600+moveHeight2*2;
					timer1=0;
					pendingDirectionIsRight=true;
					startY=y;
				}
				//коснулись земли - начинаем волну вверх
				if (g.getBlock(g.gameLayer,x,y, -bootWidth2,0)<=-33
						|| g.getBlock(g.gameLayer,x,y, bootWidth2,0)<=-33)
				{
					// On touching ground, it snaps to the row edge and starts an upward wave.
					y=g.tempY*600;
					timer1=0;
					pendingDirectionIsRight=false;
					startY=y;
				}
			}
			else if (kind==4)
			{
				//красный
				//я - обычная псина
				//проверка - а не упал ли я в обрыв?
				if (!isJumpingY && ( 
						g.getBlock(g.gameLayer,x,y,bootWidth2,0)>=0 ||
						g.getBlock(g.gameLayer,x,y,-bootWidth2,0)>=0))
				{
					isJumpingY=true;
					sy=0;
				}
	
				
				newCoord=this.x+timeDelta*25*(directionIsRight?1:-1);
				x=newCoord;
				//если в следующий шаг уткнемся в стену - заворачиваем
				if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33)
				{
					if (directionIsRight) x=oldX;
					directionIsRight=false;
				}
				if (g.getBlock(g.gameLayer,x,y, -moveWidth2,-1)<=-33)
				{
					if (!directionIsRight) x=oldX;
					directionIsRight=true;
				}
				
				//движение в прыжке
				if (isJumpingY)
				{
					y+=sy*timeDelta*7;
					sy+=2*timeDelta;
					if (sy>20) sy=20;
					y+=sy*timeDelta*7;
							
					int b1=g.getBlock(g.gameLayer,x,y,-bootWidth2,0);
					int b2=g.getBlock(g.gameLayer,x,y,bootWidth2,0);
				
					if (b1<=-1 || b2<=-1)
					{
						isJumpingY=false;
						y=g.tempY*600;
					}	
				}
				
			}
			else if (kind==-4)
			{
				//оранж
				//я - обычная псина
				//проверка - а не упал ли я в обрыв?
				if (!isJumpingY && ( 
						g.getBlock(g.gameLayer,x,y,bootWidth2,0)>=0 ||
						g.getBlock(g.gameLayer,x,y,-bootWidth2,0)>=0))
				{
					isJumpingY=true;
					sy=0;
				}
	
				
				newCoord=this.x+timeDelta*35*(directionIsRight?1:-1);
				x=newCoord;
				//если в следующий шаг уткнемся в стену - заворачиваем
				if (g.getBlock(g.gameLayer,newCoord,y, moveWidth2,-1)<=-33)
				{
					if (directionIsRight) x=oldX;
					directionIsRight=false;
				}
				if (g.getBlock(g.gameLayer,x,y, -moveWidth2,-1)<=-33)
				{
					if (!directionIsRight) x=oldX;
					directionIsRight=true;
				}
				
				//движение в прыжке
				if (isJumpingY)
				{
					y+=sy*timeDelta*7;
					sy+=2*timeDelta;
					if (sy>20) sy=20;
					y+=sy*timeDelta*7;
							
					int b1=g.getBlock(g.gameLayer,x,y,-bootWidth2,0);
					int b2=g.getBlock(g.gameLayer,x,y,bootWidth2,0);
				
					if (b1<=-1 || b2<=-1)
					{
						isJumpingY=false;
						y=g.tempY*600;
					}	
				}
				
			}
			else if (kind==5)
			{
				//spider (обычный)
				newCoord=this.y+timeDelta*70*(directionIsRight?1:-1);
				y=newCoord;
				if (g.getBlock(g.gameLayer,x,newCoord, 0,0)<=-33
				 || y>=(g.fieldHeight-1)*600)
				{
				
					if (directionIsRight) y=oldY;
					directionIsRight=false;
				}
				if (g.getBlock(g.gameLayer,x,y,0, -moveWidth2*2)<=-33
				 || y<600)
				{
					if (!directionIsRight) y=oldY;
					directionIsRight=true;
				}				
			}
			else if (kind==-5)
			{
				//spider (хитрый)
				if (g.player.y<y-40+600/3)
				{
					newCoord=y-timeDelta*30;
					y=newCoord;
				}
				else if (g.player.y>y+40+600/3)
				{
					newCoord=y+timeDelta*30;
					y=newCoord;
				}
			
				if (g.getBlock(g.gameLayer,x,y,0, 0)<=-33
				 || y>=(g.fieldHeight-1)*600)
				{
					y=oldY;
				}
				if (g.getBlock(g.gameLayer,x,y,0, -moveWidth2*2)<=-33
				 || y<600)
				{
					y=oldY;
				}				
			}
		}
		
		//проверить, вошли ли в воду
		int b1=g.getBlock(g.gameLayer, oldX,oldY,0,0);
		int b2=g.getBlock(g.gameLayer, x,y,0,0);
		//вошли в воду
		if (b2==1 && b1!=1)
		{
			g.waterExplosion.createExplosion(g.tempX,g.tempY,false);
			s.play(s.sndWater,0.75f);
		}
	
		// Saving the position here gives the next frame its rollback point.
		oldX=x;
		oldY=y;

	}

}
