package de.lanrovia.gopixel;

public class Visitor {
	
	public void visit(RenderTarget rt) {
		
	}
}
