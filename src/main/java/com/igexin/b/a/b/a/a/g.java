/*
 * Relays callbacks to its owner d: exceptions are logged before owner.b() runs, events post empty
 * message 3 on owner.n, and k values pass to d.
 */
package com.igexin.b.a.b.a.a;

import com.igexin.b.a.c.a;

class g implements com.igexin.b.a.b.a.a.a.c
{
  final d owner;

  g(d owner)
  {
    this.owner = owner;
  }

  @Override
  public void a(Exception exception)
  {
    a.b("S-SM|w ex = " + exception.toString());
    this.owner.b();
  }

  @Override
  public void a(com.igexin.b.a.b.e event)
  {
    this.owner.n.sendEmptyMessage(3);
  }

  @Override
  public void a(k value)
  {
    d.access$4900(this.owner, value);
  }
}
