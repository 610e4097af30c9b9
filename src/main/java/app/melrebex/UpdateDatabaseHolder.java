/*
 * Wraps the ResourceRegistry that the continuations read for the database, statements and insert
 * target; the static instance is never assigned here.
 */
package app.melrebex;

import app.net2.LibraryAdapter;

public final class UpdateDatabaseHolder {
    public final ResourceRegistry registry;
    public static UpdateDatabaseHolder instance;
    public static final LibraryAdapter pool = new LibraryAdapter(4);
    public static final Object lock = new Object();
    public UpdateDatabaseHolder(ResourceRegistry registry) {
        super();
        this.registry=registry;}

   }
