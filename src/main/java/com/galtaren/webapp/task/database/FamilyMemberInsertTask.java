/*
 * Puts (inserts or updates) a list of FamilyMember objects into the local SQLite cache through the
 * shared StorIO client and reports the outcome to a BooleanCallback. The list given to the
 * constructor is read back via getItems() in execute.
 */
package com.galtaren.webapp.task.database;

import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.galtaren.webapp.api.galtaren.model.FamilyMember;
import com.galtaren.webapp.data.StoreIoSqlClient;
import com.galtaren.webapp.task.DatabaseTask;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Task designed to insert an FamilyMember object into the local cache
 */
public class FamilyMemberInsertTask extends DatabaseTask<FamilyMember> {

  public FamilyMemberInsertTask(ArrayList<FamilyMember> items) {
    super(items);
  }

  @Override
  public void execute(final BooleanCallback callback) {
    // observeOn moves the observer's events onto an IO scheduler thread, so code in
    // callback.success or callback.failure must not assume the calling thread.
    StoreIoSqlClient.get().put().objects(getItems()).prepare().createObservable()
      .observeOn(Schedulers.io())
      .subscribe(new Observer<PutResults<FamilyMember>>() {
        @Override public void onCompleted() {
          Cabin.log("GaltarenDatabaseQueue", "Task Completed");
          callback.success();
        }

        @Override public void onError(Throwable e) {
          Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
          callback.failure();
        }

        // The PutResults passed here are only logged, and the callback waits for the terminal
        // event instead.
        @Override public void onNext(PutResults<FamilyMember> commentPutResults) {
          Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
        }
      });
  }
}
